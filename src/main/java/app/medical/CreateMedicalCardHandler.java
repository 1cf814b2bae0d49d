/*
 * Sends a new medical card's name and birthday, read from the Bundle, to the create endpoint.
 * MedicalCardCallback then records the returned card in AppState under the create_medical_card
 * filter.
 */
package app.medical;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCardHolder;
import app.network.request.BaseRequest;

public class CreateMedicalCardHandler extends BaseRequest {

    public CreateMedicalCardHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        String cardName = extra.getString("name");
        // Both values are passed on as strings, with no parsing or checks here.
        String birthday = extra.getString("birthday");

        Call<MedicalCardHolder> cardAction = service.createMedicalCard(cardName, birthday);

        cardAction.enqueue(new MedicalCardCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.create_medical_card"));
    }


}
