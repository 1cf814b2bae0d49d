/*
 * On success, stores the server's favorite data for a doctor in AppState. The doctor id passed in
 * from FavoriteRequest is the key.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.FavoriteHolder;

public class FavoriteCallback extends ApiCallback<FavoriteHolder> {

    /**
     * Kept from the request because the reply body is stored against this id.
     */
    public final String doctorId;

    public FavoriteCallback(FavoriteRequest request, Context context, String filterName, String doctorId) {
        super(context, filterName);
        this.doctorId = doctorId;
    }

    @Override
    public void onSuccessResponse(Response<FavoriteHolder> response, Intent localIntent) {
        AppState appState = AppState.getInstance();
        appState.setFavorite(doctorId, response.body().data);
    }
}
