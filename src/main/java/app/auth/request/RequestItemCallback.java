/*
 * Applies a fetched request to shared consultation state. The request becomes the current request,
 * and the doctor's info is loaded if no doctor is set yet. An open request view whose title
 * matches gets the request and an update notification.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.ConsultRequestState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestItemHolder;

public class RequestItemCallback extends ApiCallback<RequestItemHolder> {
    public final GetRequestItemAction owner;
    public final String requestId;

    public RequestItemCallback(GetRequestItemAction owner, Context context, String filter, String requestId) {
        super(context, filter);
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onSuccessResponse(Response<RequestItemHolder> response, Intent intent) {
        AppState.getInstance().consultState.setCurrentRequest(response.body().request);
        final String doctorId = response.body().request.doctorId;
        // Doctor info is loaded only while consultState has no doctor id. The id is set right
        // after, so later responses do not load it again.
        if (AppState.getInstance().consultState.doctorId == null) {
            new ApiRequests(owner.context).loadDoctorInfo(doctorId);
            AppState.getInstance().consultState.setDoctorId(doctorId);
        }

        final ConsultRequestState consultRequestState = AppState.getInstance().views.consultRequestState;
        // The view's title is compared with the request id. A null view or a different id leaves
        // the view unchanged.
        if (consultRequestState != null && consultRequestState.title.equals(requestId)) {
            consultRequestState.consultRequest = response.body().request;
            consultRequestState.store.notifyObservers(AppState.StateEvent.RATE_CONSULTATION_REQUEST_INFO, null);
        }

        // The request id goes into the intent on every success, whether or not a view matched.
        intent.putExtra("extra_request_id", requestId);
    }
}
