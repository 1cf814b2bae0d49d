/*
 * Turns the favourite-doctor check into a flag: views.confirmed becomes true when the answer lists
 * at least one doctor and false for an empty list. TEMP_FAVORITES observers on views.store are
 * then notified.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.DoctorHolder;

import app.doctor.data.AppState;
import app.doctor.data.OrderState;
import app.net.ApiCallback;

public class FavoriteCheckCallback extends ApiCallback<DoctorHolder> {
    public FavoriteCheckCallback(DoctorListRequest owner, Context context, String action) {
        super(context, action);
    }

    @Override
    public void onSuccessResponse(Response<DoctorHolder> response, Intent broadcast) {
        final OrderState views = AppState.getInstance().views;
        views.confirmed = response.body().doctors.size() != 0;

        views.store.notifyObservers(AppState.StateEvent.TEMP_FAVORITES, null);
    }
}
