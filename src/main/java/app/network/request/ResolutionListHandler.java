/*
 * Requests one page of a doctor's resolutions. The page number goes both to the service and to
 * ResolutionCallback, which uses it to place the results in the doctor's cached list.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;

public class ResolutionListHandler extends BaseRequest {

    public ResolutionListHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String doctorId = bundle.getString("doctor_id");
        // getInt returns 0 when the page key is absent.
        int page = bundle.getInt("page");
        Call<ResolutionHolder> call = service.getResolutionList(doctorId, page);
        call.enqueue(new ResolutionCallback(this, context, null, doctorId, page));
    }
}
