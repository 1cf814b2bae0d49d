/*
 * Loads the hospital list, stores it in AppState, then queues a picture request for every hospital
 * whose logo or image is advertised but not yet loaded. Each follow-up goes through
 * ApiClient.sendRequest. Its Bundle carries the ids, a mode for HospitalImageRequest, and a uri
 * template whose placeholders match the hospitalId and imageId keys. A single ApiClient is created
 * lazily and shared by all follow-ups from one reply, so a list with nothing to fetch creates
 * none.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Response;

import app.data.ApiClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.Hospital;
import ru.valvator.doctor.utils.pojo.okhttp.HospitalHolder;

public class HospitalListRequest extends BaseRequest {

    public HospitalListRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        service.getHospitals().enqueue(new ApiCallback<HospitalHolder>(context, "ru.valvator.mobidoctor.meltetra.filter.hospital_list") {
            @Override
            public void onSuccessResponse(Response<HospitalHolder> response, Intent localIntent) {
                AppState.getInstance().setHospitals(response.body().hospitals);
                Context context = HospitalListRequest.this.context;
                ApiClient client = null;
                // Request any logo or image that is not loaded yet
                for (Hospital hospital : response.body().hospitals) {
                    // A hospital that is missing both pictures gets two separate requests. The
                    // logo request uses idfile and the image request uses idimage, each paired
                    // with its own mode.
                    if (hospital.hasLogo() && hospital.logo == null) {
                        Bundle input = new Bundle();
                        input.putString("hospitalId", hospital.id);
                        input.putString("imageId", hospital.idfile);
                        input.putString("extra_mode", "extra_logo");
                        if (client == null)
                            client = new ApiClient(context.getApplicationContext());
                        // The uri is added to a copy of input. Its {hospitalId} and {imageId}
                        // placeholders name the same keys that were just set, so the template and
                        // the values travel together.
                        Bundle extras = new Bundle(input);
                        extras.putString("uri", "/mobile/hospital/render/{hospitalId}/{imageId}/");
                        client.sendRequest(extras);
                    }
                    if (hospital.hasImage() && hospital.image == null) {
                        Bundle input = new Bundle();
                        input.putString("hospitalId", hospital.id);
                        input.putString("imageId", hospital.idimage);
                        input.putString("extra_mode", "extra_mode_image");
                        if (client == null)
                            client = new ApiClient(context.getApplicationContext());
                        Bundle extras = new Bundle(input);
                        extras.putString("uri", "/mobile/hospital/render/{hospitalId}/{imageId}/");
                        client.sendRequest(extras);
                    }
                }
            }
        });
    }
}
