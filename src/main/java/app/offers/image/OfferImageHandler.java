/*
 * Downloads one offer image by the file_id extra and hands the response body to
 * ImageDownloadCallback along with that id.
 */
package app.offers.image;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class OfferImageHandler extends BaseRequest {

    public OfferImageHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        // Without file_id nothing is sent; if the key is present but null, null reaches the
        // service.
        if (extras.containsKey("file_id")) {
            String fileId = extras.getString("file_id");
            Call<ResponseBody> call = service.downloadOfferImage(fileId);
            call.enqueue(new ImageDownloadCallback(this, fileId));
        }
    }
}
