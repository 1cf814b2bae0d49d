/*
 * Handles the subscription program reply in two modes, told apart by whether an action was given.
 * The action mode caches the program in AppState, builds synthetic discounts for its products,
 * notifies observers, requests the logo and adds status extras per flag. The handler mode
 * delegates to handleResponse. Each constructor sets the other mode's flags to false, so a flag
 * only matters in its own mode.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.SubscriptionProgramHolder;

/**
 * Replaces the stored subscription program with the fetched one, keeping the logo bitmap that is
 * already loaded.
 * Built by a SubscriptionProgramHandler, the subscription program response is handled in one of
 * three ways instead, chosen by two flags set on the request.
 */
public class SubscriptionProgramCallback extends ApiCallback<SubscriptionProgramHolder> {

    /**
     * Null marks handler mode; onSuccessResponse checks this first, so a null action passed to the
     * first constructor would route the reply through handleResponse.
     */
    public final GetSubscriptionProgramAction action;
    /**
     * checkActive and withSubscriptionRequest only take effect when an action is present.
     */
    public final boolean checkActive;
    public final boolean withSubscriptionRequest;
    /**
     * offer and checkHasActive only take effect in handler mode, where offer wins if both are
     * true.
     */
    public final boolean offer;
    public final boolean checkHasActive;

    public SubscriptionProgramCallback(GetSubscriptionProgramAction action, Context context, String actionStatusKey, boolean checkActive, boolean withSubscriptionRequest) {
        super(context, actionStatusKey);
        this.action = action;
        this.checkActive = checkActive;
        this.withSubscriptionRequest = withSubscriptionRequest;
        this.offer = false;
        this.checkHasActive = false;
    }

    /**
     * The handler and request id reach only ApiCallback; the handler itself is not stored.
     */
    public SubscriptionProgramCallback(SubscriptionProgramHandler handler, Context context, String requestId, boolean offer, boolean checkHasActive) {
        super(context, requestId);
        this.action = null;
        this.checkActive = false;
        this.withSubscriptionRequest = false;
        this.offer = offer;
        this.checkHasActive = checkHasActive;
    }

    @Override
    public void onSuccessResponse(Response<SubscriptionProgramHolder> response, Intent statusIntent) {
        if (action == null) {
            handleResponse(response, statusIntent);
            return;
        }

        // With null data, nothing is stored, notified or requested, and no extras are added.
        if (response.body().data != null) {

            if (checkActive) {
                statusIntent.putExtra("is_checking_for_active", true);
                // Example: an empty codewords list puts has_active=false; a list with one entry
                // puts true.
                statusIntent.putExtra("has_active", !response.body().data.codewords.isEmpty());
            }

            AppState state = AppState.getInstance();
            Context c = action.context;

            SubscriptionProgramHolder holder = response.body();

            // The old bitmap is read before the stored program is replaced, while it is still
            // reachable.
            Bitmap previousImage = (state.subscriptionProgram != null) ? state.subscriptionProgram.image : null;
            // Only a non-null previous image overrides, so on first load the new data keeps its
            // own image field.
            if (previousImage != null) holder.data.image = previousImage;

            state.subscriptionProgram = holder.data;


            if (state.subscriptionProgram != null) {
                // Discounts are generated before observers are notified, so listeners see finished
                // products.
                for (SubscriptionProgramHolder.SubscriptionProduct p : state.subscriptionProgram.products) {
                    p.generateSyntheticDiscounts(c);
                }
            }

            // Fired after the program, image and discounts are in place; the event carries no
            // bundle.
            state.notifyObservers(AppState.StateEvent.SUBSCRIPTION, null);

            ApiRequests requests = new ApiRequests(action.context);
            if (withSubscriptionRequest) {
                // True only when data has no codewords. Example: codewords [] with the flag set
                // puts true.
                statusIntent.putExtra("extra_should_ask_for_subscription",
                        response.body().data != null && response.body().data.codewords.isEmpty());
            }

            // The logo is requested on every reply, even when a previous bitmap was carried over.
            requests.getProgramImage(response.body().data.logo);
        }
    }

    /**
     * Takes exactly one branch. offer stores the program, sets the ROSTELECOM_PROGRAM update flag,
     * notifies and marks the intent. checkHasActive only marks the intent. Otherwise the program
     * is stored and notified with no intent extra.
     */
    public void handleResponse(Response<SubscriptionProgramHolder> response, Intent intent) {
        if (offer) {
            AppState s = AppState.getInstance();
            // Null data is stored as-is.
            s.rostelecomProgram = response.body().data;
            s.updateFlags.setGroupState(AppState.FieldGroup.ROSTELECOM_PROGRAM, true);
            s.notifyObservers(AppState.StateEvent.ROSTELECOM_PROGRAM, null);
            intent.putExtra("extra_offer", true);
        } else if (checkHasActive) {
            // Unlike the other two branches, the body is not read here, and AppState stays as it
            // was.
            intent.putExtra("extra_check_has_active", true);
        } else {
            AppState s = AppState.getInstance();
            s.rostelecomProgram = response.body().data;
            s.updateFlags.setGroupState(AppState.FieldGroup.ROSTELECOM_PROGRAM, true);
            s.notifyObservers(AppState.StateEvent.ROSTELECOM_PROGRAM, null);
        }
    }
}
