/*
 * Stores a consultation price from the answer under the service type it was requested for. Type
 * "1" fills the pediatrician fields and type "4" the therapist fields; each marks its group
 * updated and notifies its event. Any other type is ignored.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Price;

import app.doctor.data.AppState;
import app.net.ApiCallback;

public class PriceCallback extends ApiCallback<Price> {
    private final String serviceType;

    public PriceCallback(PriceRequest request, Context context, String action, String serviceType) {
        super(context, action);
        this.serviceType = serviceType;
    }

    @Override
    public void onSuccessResponse(Response<Price> response, Intent broadcast) {
        // The type must match exactly; for example, "01" falls through and nothing is stored.
        switch (serviceType) {
            case "1":
                AppState state = AppState.getInstance();
                // The price is stored in pediatricianPrice and shown under the pediatrician group
                // and event.
                state.pediatricianPrice = String.valueOf(response.body().price);
                state.updateFlags.setGroupState(AppState.FieldGroup.PEDIATRICIAN, true);
                state.notifyObservers(AppState.StateEvent.PEDIATR_PRICE, null);
                break;

            case "4":
                state = AppState.getInstance();
                // The price is stored in therapistPrice for the therapist group and event.
                state.therapistPrice = String.valueOf(response.body().price);
                state.updateFlags.setGroupState(AppState.FieldGroup.THERAPIST, true);
                state.notifyObservers(AppState.StateEvent.THERAPIST_PRICE, null);
                break;
        }
    }
}
