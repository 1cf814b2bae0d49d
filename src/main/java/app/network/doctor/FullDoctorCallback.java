/*
 * Handles the full profile of one doctor. It first releases the doctor's in-flight mark in
 * FullDoctorRequest.loadingDoctorIds. It then replaces any stored FullDoctor with the same id in
 * AppState.fullDoctors, carrying over a schedule and appointment map that were already loaded, and
 * notifies FULL_DOCTOR_INFO. After that it starts userpic and first-page resolution requests for
 * the doctor through ApiClient, and refreshes the consultation rating state when that state refers
 * to this doctor.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctorHolder;

import app.data.ApiClient;
import app.doctor.data.AppState;
import app.doctor.data.ConsultRequestState;
import app.net.ApiCallback;

public class FullDoctorCallback extends ApiCallback<FullDoctorHolder> {
    private final FullDoctorRequest owner;
    private final String doctorId;

    public FullDoctorCallback(FullDoctorRequest owner, Context context, String action, String doctorId) {
        super(context, action);
        this.owner = owner;
        this.doctorId = doctorId;
    }

    @Override
    public void onBeforeCall(Call<FullDoctorHolder> call, Intent broadcast) {
        // Removing the id lets FullDoctorRequest.handle start a new request for this doctor.
        FullDoctorRequest.loadingDoctorIds.remove(doctorId);
    }

    @Override
    public void onSuccessResponse(Response<FullDoctorHolder> response, Intent broadcast) {
        // A null doctor in the answer skips every step below, including the broadcast extra and
        // the follow-up requests.
        FullDoctor newFullDoctor = response.body().doctor;

        // Проверяем, что результат вообще сформирован
        if (newFullDoctor != null) {
            // A missing id in the answer is filled from the requested one, so the match below and
            // the extra_id value are never null.
            if (newFullDoctor.doctorId == null) newFullDoctor.doctorId = doctorId;

            AppState state = AppState.getInstance();

            // Заменяем ранее загруженные данные этого врача
            for (final Iterator<FullDoctor> iterator = state.fullDoctors.iterator(); iterator.hasNext(); ) {
                FullDoctor fullDoctor = iterator.next();
                if (newFullDoctor.doctorId.equals(fullDoctor.doctorId)) {
                    // Сохраняем уже загруженные расписание и записи
                    if (!fullDoctor.scheduleMap.isEmpty()) {
                        newFullDoctor.scheduleMap = fullDoctor.scheduleMap;
                    }
                    if (!fullDoctor.appointmentMap.isEmpty()) {
                        newFullDoctor.appointmentMap = fullDoctor.appointmentMap;
                    }
                    iterator.remove();
                }
            }
            state.fullDoctors.add(newFullDoctor);
            Bundle bundle = new Bundle();
            bundle.putString("extra_id", newFullDoctor.doctorId);
            state.notifyObservers(AppState.StateEvent.FULL_DOCTOR_INFO, bundle);

            // The broadcast and the follow-up requests use the requested id, which may differ from
            // the id the answer itself carried.
            broadcast.putExtra("id", doctorId);
            Context requestContext = FullDoctorRequest.getContext(owner);
            Bundle userpicParams = new Bundle();
            userpicParams.putString("id", doctorId);
            ApiClient client = new ApiClient(requestContext.getApplicationContext());
            Bundle userpicRequest = new Bundle(userpicParams);
            userpicRequest.putString("uri", "/mobile/user/userpic/");
            client.new RequestTask().execute(userpicRequest);
            Bundle resolutionParams = new Bundle();
            resolutionParams.putString("doctor_id", doctorId);
            resolutionParams.putInt("page", ResolutionHolder.Resolution.FIRST_PAGE_INDEX);
            Bundle resolutionRequest = new Bundle(resolutionParams);
            resolutionRequest.putString("uri", "/mobile/get_resolutions/");
            client.new RequestTask().execute(resolutionRequest);
            ConsultRequestState consultState = AppState.getInstance().views.consultRequestState;
            if (consultState != null) {
                // The consultation state is updated only when its note equals this doctor's
                // requested id.
                if (consultState.note.equals(doctorId)) {
                    consultState.doctor = newFullDoctor;
                    consultState.store.notifyObservers(AppState.StateEvent.RATE_CONSULTATION_DOCTOR_INFO, null);
                }
            }
        }
    }
}
