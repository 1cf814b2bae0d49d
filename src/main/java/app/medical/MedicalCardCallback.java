/*
 * Handles the reply to card creation. It appends the new card to the shared AppState list,
 * notifies observers with NEW_MEDICAL_CARD and the card id, and puts that id into the result
 * Intent.
 */
package app.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCardHolder;
import app.doctor.data.AppState;
import app.net.ApiCallback;

public class MedicalCardCallback extends ApiCallback<MedicalCardHolder> {

    public MedicalCardCallback(CreateMedicalCardHandler handler, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void onSuccessResponse(Response<MedicalCardHolder> response, Intent extra) {
        AppState state = AppState.getInstance();
        MedicalCard newCard = response.body().medicalCard;
        // Appended without a duplicate check; observers are notified only after the card is
        // already in the list.
        state.medicalCards.add(newCard);

        Bundle args = new Bundle();
        args.putInt("extra_id", newCard.id);
        state.notifyObservers(AppState.StateEvent.NEW_MEDICAL_CARD, args);

        // The same value as newCard.id, stored under the key id.
        extra.putExtra("id", response.body().medicalCard.id);
    }
}
