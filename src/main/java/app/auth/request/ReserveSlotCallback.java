package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Callback for reserving a slot; it then starts payment for the reserved doctor.
 */
public class ReserveSlotCallback extends ApiCallback<SimpleResponse> {

    private final String doctorId;
    private final String scheduleId;
    private final ReserveSlotRequest handler;

    public ReserveSlotCallback(ReserveSlotRequest handler, Context ctx, String subscribeTo, String doctorId, String scheduleId) {
        super(ctx, subscribeTo);
        this.handler = handler;
        this.doctorId = doctorId;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // Only HTTP 200 counts; other success codes skip the schedule removal and the payment.
        if (response.code() == 200) {
            AppState.getInstance().removeSchedule(doctorId, scheduleId);
            // The amount is sent as "0", and the medical card picked for the reserve is read from
            // shared state rather than from this response.
            new ApiRequests(handler.context).buyWithTinkoff("chosen", doctorId, String.valueOf(0), AppState.getInstance().views.getMedicalCardId());
        }
    }
}
