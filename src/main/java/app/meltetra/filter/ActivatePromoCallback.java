/*
 * Handles the promo activation reply: only the context and status key reach ApiCallback, and the
 * success hook is empty, so a success adds no extras to the status intent.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ActivatePromoCallback extends ApiCallback<SimpleResponse> {

    public ActivatePromoCallback(ActivatePromoAction action, Context context, String actionStatusKey) {
        super(context, actionStatusKey);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent statusIntent) {
    }
}
