/*
 * Requests the medical card list with no arguments from the Bundle. MedicalCardListCallback passes
 * the result to AppState under the medical_card_list filter.
 */
package app.medical;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class LoadMedicalCardsHandler extends BaseRequest {


    public LoadMedicalCardsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        service.getMedicalCards()
                .enqueue(new MedicalCardListCallback(this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.medical_card_list"));
    }

}
