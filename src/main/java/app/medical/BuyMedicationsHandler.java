/*
 * Sends the medications list from the incoming Bundle to the buy endpoint under the
 * buy_medications filter. On a successful response it puts the returned pharmacy address into the
 * Intent that ApiCallback passes to onSuccessResponse.
 */
package app.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.PharmacyAddressHolder;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

public class BuyMedicationsHandler extends BaseRequest {
    public BuyMedicationsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        // Null if the Bundle has no medications entry; the list goes to the service as is.
        ArrayList medications = extra.getParcelableArrayList("medications");

        service.buyMedications(medications).enqueue(
                new ApiCallback<PharmacyAddressHolder>(context,
                "ru.valvator.mobidoctor.meltetra.filter.buy_medications") {
            @Override
            public void onSuccessResponse(Response<PharmacyAddressHolder> response, Intent extra) {
                // The address is stored under the key pharmacy_address on the Intent supplied by
                // ApiCallback.
                extra.putExtra("pharmacy_address", response.body().pharmacyAddress);
            }
        });
    }
}
