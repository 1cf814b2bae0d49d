/*
 * Decodes the downloaded flag sprite sheet on a 200 response. The result is stored as
 * AppState.baseBitmap, and then loadCountryFlags is called; other codes, read errors and failures
 * change nothing.
 */
package app.network.request;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

public class FlagSpritesCallback implements Callback<ResponseBody> {

    public FlagSpritesCallback(FlagSpritesHandler handler) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.code() != 200) {
            return;
        }

        BitmapDecodeTask task = new BitmapDecodeTask() {

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                // The assignment comes before loadCountryFlags, so anything that call reads from
                // baseBitmap is already the newly decoded sheet.
                AppState.getInstance().baseBitmap = bitmap;
                AppState.getInstance().loadCountryFlags();
            }
        };
        try {
            task.execute(response.body().bytes());
        } catch (IOException ignored) {}
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
