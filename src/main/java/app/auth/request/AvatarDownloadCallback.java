/*
 * Handles the response for the current user's own avatar. A 200 body is decoded off-thread by
 * BitmapDecodeTask, the bitmap is stored in AppState, and observers are notified with an AVATAR
 * event.
 */
package app.auth.request;

import android.graphics.Bitmap;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.media.image.BitmapDecodeTask;

public class AvatarDownloadCallback implements Callback<ResponseBody> {

    public AvatarDownloadCallback(DownloadAvatarTask avatarTask) {
    }

    // callback on response avatar from server, unpack server response to bitmap
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.code() == 200) {
            try {
                new BitmapDecodeTask() {
                    @Override
                    public void onBitmapDecoded(Bitmap bitmap) {
                        final AppState state = AppState.getInstance();
                        state.avatar = bitmap;
                        state.notifyObservers(StateEvent.AVATAR, null);
                    }
                }.execute(response.body().bytes());
            } catch (IOException e) {
                // Reached when reading the body bytes throws, in which case the stored avatar is
                // cleared through setAvatar(null); any status other than 200 leaves AppState
                // untouched.
                AppState.getInstance().setAvatar(null);
            }
        }
    }

    /**
     * Network failures are ignored, so whatever avatar AppState already holds stays in place.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {}
}
