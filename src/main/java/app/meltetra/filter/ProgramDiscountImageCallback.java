/*
 * Decodes a downloaded discount logo in a BitmapDecodeTask and stores the bitmap in AppState under
 * the discount type it was requested for.
 */
package app.meltetra.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

public class ProgramDiscountImageCallback implements Callback<ResponseBody> {
    public final String type;

    public ProgramDiscountImageCallback(ProgramDiscountImageAction action, String type) {
        this.type = type;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Only HTTP 200 is decoded; other statuses and failures store nothing.
        if (response.code() == 200) {
            AsyncTask t = new BitmapDecodeTask() {
                @Override
                public void onBitmapDecoded(Bitmap bitmap) {
                    AppState.getInstance().setDiscountImage(type, bitmap);
                }
            };
            try {
                // The body bytes are wrapped so the task gets them as its single parameter; an
                // IOException while reading means decoding never starts.
                t.execute(new byte[][]{response.body().bytes()});
            } catch (IOException ignore) {
            }

        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
