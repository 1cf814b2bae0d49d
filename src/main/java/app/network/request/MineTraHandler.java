/*
 * Sends a consultation rating built from three bundle values: request id, answer type and rating.
 * The response is reported through MineTraCallback under the answer_rate_consultation tag.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.AnswerMineTra;

public class MineTraHandler extends BaseRequest {

    public MineTraHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String requestId = bundle.getString("request_id");
        String answerTitle = bundle.getString("answer_type");
        // The rating comes from the recall key and is 0 when that key is absent; the answer_type
        // key supplies answerTitle.
        int rating = bundle.getInt("recall", 0);

        final Call<AnswerMineTra> call = service.mineTraAnswer(requestId, answerTitle, rating);
        call.enqueue(new MineTraCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.answer_rate_consultation"));
    }
}
