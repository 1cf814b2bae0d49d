/*
 * Builds a one-entry form map with the phone number under msisdn and sends it to either the
 * upgrade endpoint or the remove endpoint. Both calls report through MeltetraUpgradeCallback with
 * the same upgrade tag.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.MeltetraProgramUpgrade;

/**
 * Adds or removes the Meltetra program upgrade for a phone number.
 */
public class MeltetraUpgradeHandler extends BaseRequest {

    public MeltetraUpgradeHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String phone = bundle.getString("phone");
        // remove_upgrade defaults to false, so a bundle without it requests the upgrade rather
        // than its removal.
        boolean isDelete = bundle.getBoolean("remove_upgrade", false);
        HashMap<String, String> data = new HashMap<>();
        data.put("msisdn", phone);
        Call<MeltetraProgramUpgrade> call;
        if (isDelete) {
            call = service.removeUpgradeMeltetraProgram(data);
        } else {
            call = service.upgradeMeltetraProgram(data);
        }
        call.enqueue(new MeltetraUpgradeCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.upgrade_meltetra_program"));
    }
}
