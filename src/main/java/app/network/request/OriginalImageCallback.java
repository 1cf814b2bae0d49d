/*
 * Receives the bytes of a hospital's full-size image, decodes them with a BitmapDecodeTask, and
 * stores the bitmap in AppState under the hospital id. A missing body or a read error stores null
 * for that hospital instead.
 */
package app.network.request;

import android.graphics.Bitmap;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

public class OriginalImageCallback implements Callback<ResponseBody> {

    /**
     * Key under which the image, or null, is written to AppState.
     */
    public final String hospitalId;

    public OriginalImageCallback(HospitalImageRequest request, String hospitalId) {
        this.hospitalId = hospitalId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        BitmapDecodeTask task = new BitmapDecodeTask() {
            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                AppState.getInstance().setHospitalImage(hospitalId, bitmap);
            }
        };

        ResponseBody body = response.body();
        if (body == null) {
            AppState.getInstance().setHospitalImage(hospitalId, null);
            return;
        }

        try {
            // ResponseBody.bytes() reads the whole body into memory. The stored bitmap arrives
            // later, through onBitmapDecoded.
            task.execute(body.bytes());
        } catch (IOException e) {
            AppState.getInstance().setHospitalImage(hospitalId, null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
