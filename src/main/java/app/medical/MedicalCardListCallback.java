/*
 * Passes the medical cards from a successful list response to AppState.setMedicalCards and leaves
 * the result Intent untouched.
 */
package app.medical;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCardListHolder;
import app.doctor.data.AppState;
import app.net.ApiCallback;

public class MedicalCardListCallback extends ApiCallback<MedicalCardListHolder> {

    public MedicalCardListCallback(LoadMedicalCardsHandler handler, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void onSuccessResponse(Response<MedicalCardListHolder> response, Intent extra) {
        AppState state = AppState.getInstance();
        // The list is handed over as received, null included, with no merging done in this method.
        state.setMedicalCards(response.body().medicalCards);
    }
}
