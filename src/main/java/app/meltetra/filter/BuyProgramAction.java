/*
 * Starts a program purchase. It picks one of four buyProgram overloads by whether a medical card
 * id was given and whether a last known location exists. The product and card ids go to
 * BuyProgramCallback, so an error reply can trigger a follow-up purchase.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.geo.LocationFix;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class BuyProgramAction extends BaseRequest {

    public BuyProgramAction(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        String medicalCardId = data.getString("medical_card_id");
        String productId = data.getString("product_id");
        // May be null when no location is known; coordinates, locality and country code are then
        // all left out together.
        LocationFix fix = LocationFix.getLastKnown(context);

        // The location is sent along only when one is known
        Call<SimpleResponse> call;
        // Only an empty string picks the card-less overloads; a null id, as from a missing key,
        // takes the card branch. Example: id "" with a fix calls buyProgram(productId, latitude,
        // longitude, locality, countryCode).
        if ("".equals(medicalCardId)) {
            if (fix == null) {
                call = service.buyProgram(productId);
            } else {
                call = service.buyProgram(productId, fix.latitude, fix.longitude, fix.getLocality(), fix.getCountryCode());
            }
        } else {
            if (fix == null) {
                call = service.buyProgram(productId, medicalCardId);
            } else {
                call = service.buyProgram(productId, medicalCardId, fix.latitude, fix.longitude, fix.getLocality(), fix.getCountryCode());
            }
        }

        call.enqueue(new BuyProgramCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter. intent_buy_program", productId, medicalCardId));
    }
}
