/*
 * Requests the list of answers used for rating a consultation. The request takes no bundle values,
 * and MineTraAnswersCallback stores the result in the consult request view state.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;

public class MineTraAnswersHandler extends BaseRequest {

    public MineTraAnswersHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        Call<MineTraAnswerHolder> call = service.getMineTraAnswers();
        call.enqueue(new MineTraAnswersCallback(this, context, null));
    }
}
