/*
 * Handles the reply to the active-reserve query. The reserve from the response body is stored in
 * the shared app state. When the caller asked for it, a new request is created at once from that
 * reserve's doctor, schedule and medical card ids.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;
import ru.valvator.doctor.utils.pojo.okhttp.user.ReserveHolder;

public class ActiveReserveCallback extends ApiCallback<ReserveHolder> {

    private final GetReserveRequest handler;
    /**
     * Comes from the "should_instant_create_request" extra read in GetReserveRequest; when false,
     * the reserve is only stored.
     */
    private final boolean createRequest;

    public ActiveReserveCallback(GetReserveRequest handler, Context ctx, String subscribeTo, boolean createRequest) {
        super(ctx, subscribeTo);
        this.handler = handler;
        this.createRequest = createRequest;
    }

    @Override
    public void onSuccessResponse(Response<ReserveHolder> response, Intent intent) {
        Reserve reserve = response.body().getActiveReserve();
        AppState.getInstance().views.setReserve(reserve);
        // setReserve runs even when getActiveReserve returns null; only the follow-up request is
        // skipped in that case.
        if (createRequest && reserve != null) {
            new ApiRequests(handler.context).createRequest(reserve.doctorId, reserve.scheduleId, reserve.medicalCardId);
        }
    }
}
