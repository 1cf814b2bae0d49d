/*
 * Stores the symptom search results from the response in the shared survey state, replacing any
 * earlier results, and notifies the survey store's observers with TEMP_SURVEY_SEARCH_RESULT.
 * Nothing ties the reply to its query text, so the last reply to arrive wins.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.SurveyState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchHolder;

public class SymptomSearchCallback extends ApiCallback<SurveySymptomSearchHolder> {

    public SymptomSearchCallback(SymptomSearchLoader loader, Context context, String action) {
        super(context, action);
    }

    @Override
    public void onSuccessResponse(Response<SurveySymptomSearchHolder> response, Intent intent) {
        SurveyState state = AppState.getInstance().consultState.survey;
        state.symptomResults = response.body().data;
        state.store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_SEARCH_RESULT, null);
    }
}
