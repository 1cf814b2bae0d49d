/*
 * Reads "request_id" and "question_id" from the bundle and enqueues a question-removal call with
 * RemoveQuestionCallback and no action string.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RemoveQuestionLoader extends BaseRequest {

    public RemoveQuestionLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String requestId = data.getString("request_id");
        String questionId = data.getString("question_id");

        // The service takes the question id first and the request id second, the reverse of the
        // bundle reads above. Swapping them sends the wrong ids.
        Call<SimpleResponse> call = service.removeQuestion(questionId, requestId);
        call.enqueue(new RemoveQuestionCallback(this, context, null));
    }
}
