/*
 * Handles the result of a survey answer. Error code 381 in the body is not reported; instead, the
 * survey status is requested again for the chat's current request id. Any other error goes to the
 * base handler.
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

public class SurveyAnswerCallback extends ApiCallback<SimpleResponse> {

    public final SurveyAnswerHandler handler;

    public SurveyAnswerCallback(SurveyAnswerHandler apiRequests, Context applicationContext, String answerSurvey) {
        super(applicationContext, answerSurvey);
        this.handler = apiRequests;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
    }

    @Override
    public void handleErrors(Call<SimpleResponse> call, final Response<SimpleResponse> response, final Intent intent) {
        // errorCode is compared as a string, so it must be exactly "381". When there is no current
        // request id, the 381 case does nothing.
        if (response.body().errorCode.equals("381")) {
            String requestId = AppState.getInstance().consultState.requestId;
            if (requestId != null) {
                new ApiRequests(handler.context).requestAnketStatus(requestId);
            }
        } else {
            super.handleErrors(call, response, intent);
        }
    }
}
