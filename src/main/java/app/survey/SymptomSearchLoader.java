/*
 * Reads the "text" query from the bundle, sends it to the symptom search endpoint, and enqueues
 * the call with SymptomSearchCallback and no action string. The query itself is not passed to the
 * callback.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchHolder;

public class SymptomSearchLoader extends BaseRequest {

    public SymptomSearchLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String text = data.getString("text");

        Call<SurveySymptomSearchHolder> call = service.searchSurveySymptoms(text);
        call.enqueue(new SymptomSearchCallback(this, context, null));
    }
}
