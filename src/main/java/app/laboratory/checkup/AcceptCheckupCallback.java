/*
 * Receives the server's reply to accepting a checkup offer. A successful accept needs no follow-up
 * here, so the reply body is never read and no app state changes.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.net.ApiCallback;

public class AcceptCheckupCallback extends ApiCallback<SimpleResponse> {
    public AcceptCheckupCallback(AcceptCheckupRequest owner, Context context, String networkId) {
        super(context, networkId);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intentToPost) {
        // ответ не обрабатывается
    }
}
