/*
 * Builds the form body for a program purchase from two parcelable records and a product id. It
 * then enqueues the body with a callback that stores the returned order id.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.MegaFonInsuranceInfo;

public class BuyMegaFonProgramAction extends BaseRequest {
    public BuyMegaFonProgramAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        final String productId = payload.getString("product_id");
        final MegaFonInsuranceInfo insurant = payload.getParcelable("insuarant[%s]");
        final MegaFonInsuranceInfo insured = payload.getParcelable("insuared[%s]");
        // Each record produces its own map from the same pattern string it was stored under.
        // putAll merges the second map into the first, so a key present in both keeps the second
        // record's value. product_id is added last and overrides any equal key.
        Map<String, String> body = insurant.generateRequestMap("insuarant[%s]");
        body.putAll(insured.generateRequestMap("insuared[%s]"));
        body.put("product_id", productId);
        service.buyMegaFonProgram(body).enqueue(new BuyMegaFonProgramCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.buy_megafon_action"));
    }
}
