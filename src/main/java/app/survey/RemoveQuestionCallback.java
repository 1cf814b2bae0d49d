/*
 * Handles the reply to a question removal. Success needs no action. Error code "381" triggers a
 * fresh survey status request for the consult state's request id, and every other error goes to
 * the superclass handler.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RemoveQuestionCallback extends ApiCallback<SimpleResponse> {

    public final RemoveQuestionLoader loader;

    public RemoveQuestionCallback(RemoveQuestionLoader loader, Context context, String action) {
        super(context, action);
        this.loader = loader;
    }

    /**
     * Success changes no state here.
     */
    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
    }

    @Override
    public void handleErrors(Call<SimpleResponse> call, Response<SimpleResponse> response, Intent intent) {
        //при ошибке 381 перезапрашиваем статус анкеты
        if (response.body().errorCode.equals("381")) {
            // The id comes from the current consult state, not from the removal request. If there
            // is no request id, nothing is requested again.
            String requestId =  AppState.getInstance().consultState.requestId;
            if (requestId != null) {
                new ApiRequests(loader.context).requestAnketStatus(requestId);
            }
        } else {
            super.handleErrors(call, response, intent);
        }
    }
}
