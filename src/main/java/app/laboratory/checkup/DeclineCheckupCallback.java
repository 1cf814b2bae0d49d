/*
 * Receives the server's reply to declining a checkup offer. Success needs no follow-up, so the
 * reply body is never read and no app state changes.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.net.ApiCallback;

public class DeclineCheckupCallback extends ApiCallback<SimpleResponse> {
    public DeclineCheckupCallback(DeclineCheckupRequest owner, Context context, String networkId) {
        super(context, networkId);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intentToPost) {
        // ответ не обрабатывается
    }
}
