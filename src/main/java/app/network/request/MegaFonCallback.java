/*
 * Acts on the server's yes/no answer about the buyer's phone number before a program purchase. On
 * yes, it requires the build's brand tag, sends a purchase request through ApiClient with the
 * author and insured details and the product id, and marks the local intent true. On no, it shows
 * an info dialog and marks the intent false. The extra is set on both branches, so it is always
 * present.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Response;

import app.data.ApiClient;
import app.format.LocaleDates;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.IsMegaFon;
import ru.valvator.doctor.utils.pojo.okhttp.user.MegaFonInsuranceInfo;
import ru.valvator.meltetra.R;

public class MegaFonCallback extends ApiCallback<IsMegaFon> {

    public final MegaFonCheckHandler handler;
    public final MegaFonInsuranceInfo authorInfo;
    public final MegaFonInsuranceInfo insuredInfo;
    public final String productId;

    public MegaFonCallback(MegaFonCheckHandler handler, Context context, String filterName, MegaFonInsuranceInfo authorInfo, MegaFonInsuranceInfo insuredInfo, String productId) {
        super(context, filterName);
        this.handler = handler;
        this.authorInfo = authorInfo;
        this.insuredInfo = insuredInfo;
        this.productId = productId;
    }

    @Override
    public void onSuccessResponse(Response<IsMegaFon> response, Intent localIntent) {
        if (response.body().isMegaFon) {
            Context context = handler.context;
            // Any other brand throws AssertionError here, before the purchase request is built or
            // sent.
            if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
                throw new AssertionError("This is not teleDoc");
            }
            // Buy the insurance program for the confirmed phone number
            Bundle input = new Bundle();
            input.putParcelable("insuarant[%s]", authorInfo);
            input.putParcelable("insuared[%s]", insuredInfo);
            input.putString("product_id", productId);
            ApiClient client = new ApiClient(context.getApplicationContext());
            // The uri is added to a copy of the purchase data. Other requests in this package use
            // the same pattern to hand a Bundle to ApiClient.sendRequest.
            Bundle extras = new Bundle(input);
            extras.putString("uri", "/mobile/user/buy_megafon_program/");
            client.sendRequest(extras);
            localIntent.putExtra("extra_is_megafon", true);
        } else {
            InfoDialogActivity.start(handler.context, handler.context.getString(R.string.not_megafon_phone), handler.context.getString(R.string.dialog_activity_ok));
            localIntent.putExtra("extra_is_megafon", false);
        }
    }
}
