/*
 * Receives a chat attachment icon and attaches the decoded bitmap to the consult message whose id
 * was given at construction. Only HTTP 200 responses are decoded; other codes and transport
 * failures leave the message unchanged.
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

public class ChatIconCallback implements Callback<ResponseBody> {

    public final String targetId;

    public ChatIconCallback(IconHandler handler, String targetId) {
        this.targetId = targetId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.code() != 200) {
            return;
        }

        BitmapDecodeTask task = new BitmapDecodeTask() {

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                AppState.getInstance().consultState.applyImageToMessage(targetId, bitmap);
            }
        };
        // bytes() reads the whole body into memory. If reading fails, the IOException is dropped
        // and no image is applied.
        try {
            task.execute(response.body().bytes());
        } catch (IOException ignored) {}
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
