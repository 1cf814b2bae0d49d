/*
 * Receives the request list, stores it in shared app state and asks for a doctor avatar for listed
 * requests. An avatar is requested only for a request whose doctor id is present and not already
 * pending download. The in-flight flag of GetRequestListAction is reset in onBeforeCall, before
 * the response is handled.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestListHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;

public class GetRequestListCallback extends ApiCallback<RequestListHolder> {
    public final GetRequestListAction owner;

    public GetRequestListCallback(GetRequestListAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    @Override
    public void onBeforeCall(Call<RequestListHolder> call, Intent intent) {
        // Every outcome clears the flag so a later handle call can start a new load.
        GetRequestListAction.requestInFlight = false;
    }

    @Override
    public void onSuccessResponse(Response<RequestListHolder> response, Intent intent) {
        // A response that arrives while userInfo is null is dropped: the list is not stored and no
        // avatars are requested.
        if (AppState.getInstance().userInfo == null)
            return;

        AppState.getInstance().setShortRequests(response.body().requests);

        ApiRequests apiRequests = new ApiRequests(owner.context);
        for (ShortRequestInfo shortRequestInfo : response.body().requests) {
            // Requests with a null doctor id are skipped, as are doctors whose id is already in
            // DownloadAvatarTask.pendingIds. Each remaining request sends its own userpic call
            // with size avatar.
            if (shortRequestInfo.doctorId != null && !DownloadAvatarTask.pendingIds.contains(shortRequestInfo.doctorId)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", shortRequestInfo.doctorId);
                bundle.putString("size", "avatar");
                apiRequests.sendRequest("/mobile/user/userpic/", bundle);
            }
        }
    }
}
