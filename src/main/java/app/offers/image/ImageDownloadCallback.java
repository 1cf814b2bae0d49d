/*
 * Receives an offer image download. On code 200 the body bytes go to a BitmapDecodeTask, and the
 * decoded bitmap is stored in AppState under the file id.
 */
package app.offers.image;

import android.graphics.Bitmap;

import java.io.IOException;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageDownloadCallback implements Callback<ResponseBody> {
    public final String fileId;

    public ImageDownloadCallback(OfferImageHandler offerImageHandler, String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Any other code, such as 404, and any transport failure leave the offer image untouched.
        if (response.code() == 200) {
            BitmapDecodeTask task = new BitmapDecodeTask(){
                @Override
                public void onBitmapDecoded(Bitmap bitmap) {
                    AppState.getInstance().setOfferImage(fileId, bitmap);
                }
            };

            try {
                task.execute(response.body().bytes());
            } catch (IOException e) {
                // A failed body read stores null for the file id instead of a bitmap.
                AppState.getInstance().setOfferImage(fileId, null);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
