/*
 * Handles the answer to a phone check. The body's isMegaFon flag becomes a MegatonStatus saved in
 * AppState, and when the handler asked for it, a positive answer triggers loading the group with
 * subscription.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.format.MegatonStatus;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.IsMegaFon;

public class MegaFonCheckCallback extends ApiCallback<IsMegaFon> {

    public final MegaFonCheckHandler handler;
    public final boolean askForSubscription;

    public MegaFonCheckCallback(MegaFonCheckHandler handler, Context context, String tag, boolean askForSubscription) {
        super(context, tag);
        this.handler = handler;
        this.askForSubscription = askForSubscription;
    }

    @Override
    public void onSuccessResponse(Response<IsMegaFon> response, Intent broadcastIntent) {
        MegatonStatus megatonStatus = response.body().isMegaFon? MegatonStatus.MEGATON : MegatonStatus.NOT_MEGATON;
        AppState.getInstance().setUserStatus(megatonStatus);
        // The status is saved for both answers. The follow-up request goes out only when
        // askForSubscription is set and isMegaFon is true, and it uses the handler's context.
        if (askForSubscription && response.body().isMegaFon) {
            ApiRequests requests = new ApiRequests(handler.context);
            requests.loadMegafonGroupWithSubscription();
        }
    }
}
