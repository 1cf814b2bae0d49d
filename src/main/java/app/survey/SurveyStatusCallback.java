/*
 * Applies a fetched survey status to the shared survey state, but only while the consult state
 * still refers to the queried request, then notifies observers with TEMP_ANKET_STATUS. On error
 * code "382", the superclass handles the error first. Then, for that same request, the status is
 * replaced with a completed one and the same observers are notified.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.SurveyState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatusHolder;

public class SurveyStatusCallback extends ApiCallback<SurveyStatusHolder> {

    /**
     * The id captured at request time. It is compared with the live consult requestId, so a late
     * reply for an earlier request is dropped.
     */
    public final String requestId;

    public SurveyStatusCallback(SurveyStatusLoader loader, Context context, String action, String requestId) {
        super(context, action);
        this.requestId = requestId;
    }

    @Override
    public void onSuccessResponse(Response<SurveyStatusHolder> response, Intent intent) {
        SurveyStatus surveyStatus = response.body().data;
        // formFields runs before the request check, so it runs even when the result is then thrown
        // away.
        surveyStatus.formFields();

        // Example: the request was sent for "r1" and the user has moved on to "r2". The ids
        // differ, so neither the state nor the observers change.
        if (AppState.getInstance().consultState.requestId != null &&
                AppState.getInstance().consultState.requestId.equals(requestId)) {
            AppState.getInstance().consultState.survey.status = surveyStatus;
            AppState.getInstance().consultState.survey.store.notifyObservers(AppState.StateEvent.TEMP_ANKET_STATUS, null);
        }
    }

    @Override
    public void handleErrors(Call<SurveyStatusHolder> call, Response<SurveyStatusHolder> response, Intent intent) {
        // The superclass handling runs first for every error, including 382.
        super.handleErrors(call, response, intent);

        // error 382: mark the survey of the current request as completed
        if (response.body().errorCode.equals("382")) {
            if (AppState.getInstance().consultState.requestId != null &&
                    AppState.getInstance().consultState.requestId.equals(requestId)) {
                SurveyState surveyState = AppState.getInstance().consultState.survey;
                // The completed status is built locally, not read from the response.
                surveyState.status = SurveyStatus.createCompleted();
                surveyState.store.notifyObservers(AppState.StateEvent.TEMP_ANKET_STATUS, null);
            }
        }
    }

}
