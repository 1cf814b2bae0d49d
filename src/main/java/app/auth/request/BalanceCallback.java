/*
 * On a successful balance response, copies the returned balance string into the user info AppState
 * already holds. It then marks the BALANCE field group as updated and notifies USER_INFO
 * observers.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.BalanceHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;

import app.doctor.data.AppState;
import app.doctor.data.AppState.FieldGroup;
import app.doctor.data.AppState.StateEvent;
import app.net.ApiCallback;

public class BalanceCallback extends ApiCallback<BalanceHolder> {

    public BalanceCallback(BalanceTask task, Context context,
                           String actionFilter) {
        super(context, actionFilter);
    }

    @Override
    public void onSuccessResponse(Response<BalanceHolder> response, Intent broadcastIntent) {
        final AppState state = AppState.getInstance();
        final String balance = response.body().output.balance;
        final BaseUserInfo info = state.userInfo;
        // If no user info is loaded yet, the new balance is dropped: nothing is stored, flagged or
        // announced.
        if (info != null) {
            info.balance = balance;
            state.updateFlags.setGroupState(FieldGroup.BALANCE, true);
            state.notifyObservers(StateEvent.USER_INFO, null);
        }
    }
}
