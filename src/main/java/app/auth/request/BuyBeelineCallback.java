/*
 * On a successful purchase response, stores the returned order id in AppState's views.lastQuery.
 * It then shows an info dialog with the confirmation text and an OK button, using the context of
 * the task that sent the request.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.BuyBeelineHolder;
import ru.valvator.meltetra.R;

import app.doctor.data.AppState;
import app.net.ApiCallback;

public class BuyBeelineCallback extends ApiCallback<BuyBeelineHolder> {

    public final BuyBeelineProgramAction task;

    public BuyBeelineCallback(BuyBeelineProgramAction task, Context context,
                              String actionFilter) {
        super(context, actionFilter);
        this.task = task;
    }

    @Override
    public void onSuccessResponse(Response<BuyBeelineHolder> response, Intent broadcastIntent) {
        final AppState state = AppState.getInstance();
        state.views.lastQuery = response.body().info.orderId;
        InfoDialogActivity.startIfAllowed(task.context, task.context.getString(R.string.buy_beeline_ok), task.context.getString(R.string.dialog_activity_ok));
    }
}
