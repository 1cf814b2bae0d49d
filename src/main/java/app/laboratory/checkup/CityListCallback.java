/*
 * Stores the city list returned by the server in the consultation's checkup info. It then notifies
 * that info's observers with the city event.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CityHolder;

import app.doctor.data.AppState;
import app.doctor.data.CheckupInfo;
import app.net.ApiCallback;

public class CityListCallback extends ApiCallback<CityHolder> {
    public CityListCallback(CityListRequest owner, Context context, String networkId) {
        super(context, networkId);
    }

    @Override
    public void onSuccessResponse(Response<CityHolder> response, Intent intentToPost) {
        // Checkup info is read when the reply arrives, not when the request was sent. If it is
        // null by then, the cities are dropped and no event fires.
        if (AppState.getInstance().consultState.checkupInfo != null) {
            CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
            checkupInfo.cities = response.body().cities;
            checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_CITY, null);
        }
    }
}
