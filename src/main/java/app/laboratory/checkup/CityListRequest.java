/*
 * Asks the server for the city list, filtered by the partners passed under partner[]. The call is
 * queued with CityListCallback, which stores the result in checkup info.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CityHolder;

import app.network.request.BaseRequest;

public class CityListRequest extends BaseRequest {
    public CityListRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        // A missing partner[] key gives a null list, which is handed to the service as is.
        ArrayList<String> partners = args.getStringArrayList("partner[]");
        Call<CityHolder> req = service.getCityList(partners);
        req.enqueue(new CityListCallback(this, context, null));
    }
}
