/*
 * Reads "request_id", fetches that request's survey status, and enqueues the call with
 * SurveyStatusCallback, a fixed action string and the same id. The callback uses the id to ignore
 * replies for a request that is no longer current.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatusHolder;

public class SurveyStatusLoader extends BaseRequest {

    public SurveyStatusLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String requestId = data.getString("request_id");

        Call<SurveyStatusHolder> call = service.getSurveyStatus(requestId);
        call.enqueue(new SurveyStatusCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.get_survey_status_intent", requestId));
    }

}
