/*
 * Stores the doctor filters from the answer in AppState and marks the DOCTORS_FILTERS group
 * updated without notifying any observers. DoctorListRequest later reads the hospital part of
 * these filters to check a search's hospital id.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.FiltersHolder;

import app.doctor.data.AppState;
import app.net.ApiCallback;

public class FiltersCallback extends ApiCallback<FiltersHolder> {
    public FiltersCallback(FiltersRequest owner, Context context, String action) {
        super(context, action);
    }

    @Override
    public void onSuccessResponse(Response<FiltersHolder> response, Intent broadcast) {
        final AppState state = AppState.getInstance();
        state.doctorFilters = response.body().filters;
        state.updateFlags.setGroupState(AppState.FieldGroup.DOCTORS_FILTERS, true);
    }
}
