/*
 * Fetches the country list and replaces AppState.countries only when the new list differs from the
 * stored one, carrying loaded flags over by short name. It then marks the COUNTRIES group updated
 * and notifies observers. loadCountryFlags runs after every successful answer, whether the list
 * changed or not.
 */
package app.network.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.CountryHolder;

public class CountriesRequest extends BaseRequest {
    public CountriesRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        service.getCountries().enqueue(new ApiCallback<CountryHolder>(context, null) {

            @Override
            public void onSuccessResponse(final Response<CountryHolder> response, final Intent broadcast) {
                final AppState state = AppState.getInstance();
                final List<Country> newCountries = response.body().countries;
                // The stored list must be non-null because equals is called on it; an equal answer
                // skips the replacement and the notification.
                if (!state.countries.equals(newCountries)) {
                    for (Country oldCountry : state.countries) {
                        for (Country newCountry : newCountries) {
                            // For each old country, the first new country with the same short name
                            // and a non-null flag receives the old flag; new countries whose flag
                            // is null keep it null.
                            if (oldCountry.shortName.equals(newCountry.shortName) && newCountry.flag != null) {
                                newCountry.flag = oldCountry.flag;
                                break;
                            }
                        }
                    }
                    state.countries = newCountries;
                    state.updateFlags.setGroupState(AppState.FieldGroup.COUNTRIES, true);
                    state.notifyObservers(AppState.StateEvent.COUNTRIES, null);
                }
                AppState.getInstance().loadCountryFlags();
            }
        });
    }
}
