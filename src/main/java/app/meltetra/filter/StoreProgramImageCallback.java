/*
 * Decodes a downloaded store program picture in a BitmapDecodeTask. It attaches the bitmap to
 * every stored program whose picture URL matches and notifies observers once per match with that
 * program's id.
 */
package app.meltetra.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;

public class StoreProgramImageCallback implements Callback<ResponseBody> {
    /**
     * Match key: the bitmap goes only to programs whose picture equals this string exactly.
     */
    public final String pictureUrl;

    public StoreProgramImageCallback(StoreProgramImageAction action, String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Any other status, or a transport failure, leaves the programs without an image and sends
        // no event.
        if (response.code() == 200) {
            AsyncTask t = new BitmapDecodeTask() {
                @Override
                public void onBitmapDecoded(Bitmap bitmap) {
                    AppState state = AppState.getInstance();
                    for (StoreProgram s : state.storePrograms) {
                        // Several programs sharing one URL each get the same bitmap and each
                        // trigger their own STORE_PROGRAM_IMAGE event.
                        if (s.picture.equals(pictureUrl)) {
                            s.image = bitmap;
                            Bundle b = new Bundle();
                            b.putString("extra_id", s.id);
                            state.notifyObservers(AppState.StateEvent.STORE_PROGRAM_IMAGE, b);
                        }
                    }
                }
            };
            try {
                // The whole body is read here; if reading fails, the task is never started.
                t.execute(new byte[][]{response.body().bytes()});
            } catch (IOException ignore) {
            }

        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
