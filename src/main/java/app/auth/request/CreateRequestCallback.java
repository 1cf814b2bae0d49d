/*
 * Finishes the booking of a consult. On success it puts the new request and doctor ids into the
 * intent, clears the stored reserve, drops the booked schedule slot from AppState and registers a
 * location for the request. On error it echoes the doctor, schedule and medical card ids that were
 * sent, so a receiver can tell which booking it was.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequestHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;

public class CreateRequestCallback extends ApiCallback<ConsultRequestHolder> {
    /**
     * These values are kept from CreateRequestHandler so that the error path and the schedule
     * removal can use the ids that were sent.
     */
    public final CreateRequestHandler requestHandler;
    public final String doctorId;
    public final String scheduleId;
    public final String medicalCardId;

    public CreateRequestCallback(CreateRequestHandler createRequestHandler, Context context, String filter, String doctorId, String scheduleId, String medicalCardId) {
        super(context, filter);
        this.requestHandler = createRequestHandler;
        this.doctorId = doctorId;
        this.scheduleId = scheduleId;
        this.medicalCardId = medicalCardId;
    }

    @Override
    public void handleErrors(Call<ConsultRequestHolder> call, Response<ConsultRequestHolder> response, Intent intent) {
        // The ids are added after the base handling of an error response, so receivers see them on
        // errors too.
        super.handleErrors(call, response, intent);
        intent.putExtra("doctor_id", doctorId);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("medical_card_id", medicalCardId);
    }

    @Override
    public void onSuccessResponse(Response<ConsultRequestHolder> response, Intent intent) {
        intent.putExtra("extra_request_id", response.body().request.id);
        intent.putExtra("extra_doctor_id", response.body().request.doctorId);

        AppState.getInstance().views.setReserve((Reserve)null);
        // The slot to remove is found with the ids captured at construction, not with values from
        // the response.
        AppState.getInstance().removeSchedule(doctorId, scheduleId);

        new ApiRequests(this.requestHandler.context).addLocation(response.body().request.id);
    }
}
