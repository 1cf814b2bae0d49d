/*
 * Result callback for creating a survey. It adds no extras, and CreateSurveyHandler gives it a
 * null action, so the outcome is left to ApiCallback's own handling.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CreateSurveyCallback extends ApiCallback<SimpleResponse> {

    public CreateSurveyCallback(CreateSurveyHandler apiRequests, Context applicationContext, String createSurvey) {
        super(applicationContext, createSurvey);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
    }

}
