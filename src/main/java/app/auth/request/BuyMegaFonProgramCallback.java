/*
 * Handles a successful purchase response by saving the returned order id in shared app state and
 * adding it to the intent as extra_order_id.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.MegaFonOrderInfo;

public class BuyMegaFonProgramCallback extends ApiCallback<MegaFonOrderInfo> {
    public BuyMegaFonProgramCallback(BuyMegaFonProgramAction owner, Context applicationContext, String filter) {
        super(applicationContext, filter);
    }

    @Override
    public void onSuccessResponse(Response<MegaFonOrderInfo> response, Intent intent) {
        // The order id is kept as lastQuery on the shared views state, where it outlives this
        // callback.
        AppState.getInstance().views.lastQuery = response.body().data.orderId;
        intent.putExtra("extra_order_id", response.body().data.orderId);
    }
}
