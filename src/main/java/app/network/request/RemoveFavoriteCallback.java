/*
 * After the server removes a favorite, clears that favorite id from every matching cached doctor
 * in both AppState lists. It then sends at most one FAVORITE event, carrying the affected doctor's
 * id.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;

public class RemoveFavoriteCallback extends ApiCallback<SimpleResponse> {

    public final String favoriteId;

    public RemoveFavoriteCallback(RemoveFavoriteHandler handler, Context context, String tag, String favoriteId) {
        super(context, tag);
        this.favoriteId = favoriteId;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent broadcastIntent) {
        AppState state = AppState.getInstance();
        String favoriteId = this.favoriteId;

        String doctorId = null;
        List<FullDoctor> fullDoctors = state.fullDoctors;
        // A doctor's favorite field holds its favorite id, and "0" marks it as not a favorite.
        // Matching compares that field against the id sent in the removal request.
        for (FullDoctor doctor : fullDoctors) {
            if (doctor.favorite.equals(favoriteId)) {
                doctor.favorite = "0";
                doctorId = doctor.doctorId;
            }
        }

        List<Doctor> doctors = state.doctors;
        // When both lists match, doctorId ends up as the last match found here. For example,
        // favoriteId "17" on FullDoctor "5" and on Doctor "5" still reports "5".
        for (Doctor doctor : doctors) {
            if (doctor.favorite.equals(favoriteId)) {
                doctor.favorite = "0";
                doctorId = doctor.id;
            }
        }

        // With no match in either list, no event is sent.
        if (doctorId != null) {
            Bundle data = ViewUtils.bundleOf("extra_id", doctorId);
            state.notifyObservers(AppState.StateEvent.FAVORITE, data);
        }
    }
}
