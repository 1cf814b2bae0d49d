package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.network.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.SubscriptionProgramHolder;

/**
 * The subscription program response is handled in one of three ways, chosen by two flags set on
 * the request.
 */
public class SubscriptionProgramCallback extends ApiCallback<SubscriptionProgramHolder> {

    public final boolean offer;
    public final boolean checkHasActive;

    public SubscriptionProgramCallback(SubscriptionProgramHandler handler, Context context, String requestId, boolean offer, boolean checkHasActive) {
        super(context, requestId);
        this.offer = offer;
        this.checkHasActive = checkHasActive;
    }

    @Override
    public void handleResponse(Response<SubscriptionProgramHolder> response, Intent intent) {
        // The offer flag takes precedence. It stores the info, marks it updated, notifies
        // observers, and tags the intent as an offer.
        if (offer) {
            AppState s = AppState.getInstance();
            s.subscriptionProgramInfo = response.body().data;
            s.updateFlags.set(AppState.UpdateFlag.ROSTELECOM_PROGRAM, true);
            s.notifyObservers(AppState.StateEvent.ROSTELECOM_PROGRAM, null);
            intent.putExtra("extra_offer", true);
        } else if (checkHasActive) {
            intent.putExtra("extra_check_has_active", true);
        } else {
            AppState s = AppState.getInstance();
            s.subscriptionProgramInfo = response.body().data;
            s.updateFlags.set(AppState.UpdateFlag.ROSTELECOM_PROGRAM, true);
            s.notifyObservers(AppState.StateEvent.ROSTELECOM_PROGRAM, null);
        }
    }
}
