/*
 * Checks a phone number with the service's isMegaFon call in one of two modes chosen by bundle
 * flags. The user check mode hands the answer to MegaFonCheckCallback. The before-purchase mode
 * hands it to MegaFonCallback together with the product id and the two insurance info parcels.
 * Both modes send the same check_is_megafon tag.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.IsMegaFon;
import ru.valvator.doctor.utils.pojo.okhttp.user.MegaFonInsuranceInfo;

public class MegaFonCheckHandler extends BaseRequest {

    public MegaFonCheckHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String phone = bundle.getString("phone");
        boolean isCheckUser = bundle.getBoolean("extra_mode_check_user", false);
        boolean isCheckBeforeBuyProgram = bundle.getBoolean("extra_mode_check_before_buy_program", false);
        boolean askForSubscription = bundle.getBoolean("extra_mode_ask_for_subscription", false);
        String productId = bundle.getString("product_id");
        MegaFonInsuranceInfo megaFonInsuranceAuthorInfo = bundle.getParcelable("insuarant[%s]");
        MegaFonInsuranceInfo megaFonInsuranceInfo = bundle.getParcelable("insuared[%s]");

        // If both flags are set, only the user check runs. If neither is set, no request is made
        // and the values read above go unused.
        if (isCheckUser) {
            Call<IsMegaFon> call = service.checkIsMegaFon(phone);
            call.enqueue(new MegaFonCheckCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.check_is_megafon", askForSubscription));
        } else if (isCheckBeforeBuyProgram) {
            Call<IsMegaFon> call = service.checkIsMegaFon(phone);
            call.enqueue(new MegaFonCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.check_is_megafon", megaFonInsuranceAuthorInfo, megaFonInsuranceInfo, productId));
        }
    }
}
