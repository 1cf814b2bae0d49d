/*
 * Puts the downloaded rating answer options into the consult request view state. It then notifies
 * that state's own store, not AppState, with RATE_CONSULTATION_ANSWERS.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.ConsultRequestState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;

public class MineTraAnswersCallback extends ApiCallback<MineTraAnswerHolder> {

    public MineTraAnswersCallback(MineTraAnswersHandler handler, Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void onSuccessResponse(Response<MineTraAnswerHolder> response, Intent broadcastIntent) {
        AppState state = AppState.getInstance();
        ConsultRequestState viewModel = state.views.consultRequestState;
        // When no consult request view state exists, the answers are dropped and no observers are
        // notified.
        if (viewModel != null) {
            viewModel.answers = response.body().data;
            viewModel.store.notifyObservers(AppState.StateEvent.RATE_CONSULTATION_ANSWERS, null);
        }
    }
}
