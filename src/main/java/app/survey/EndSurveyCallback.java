/*
 * Result callback for ending a survey. It adds nothing to the result intent and stores nothing,
 * leaving the outcome to ApiCallback.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class EndSurveyCallback extends ApiCallback<SimpleResponse> {

    public EndSurveyCallback(EndSurveyHandler apiRequests, Context applicationContext, String endSurvey) {
        super(applicationContext, endSurvey);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
    }

}
