/*
 * Loads another doctor's avatar into AppState's imageCache, keyed by doctor id, and fires a
 * DOCTOR_AVATAR event whose bundle carries that id under "extra_id". It works together with
 * DownloadAvatarTask, whose pendingIds list keeps one request per id in flight.
 */
package app.auth.request;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.media.image.BitmapDecodeTask;

public class DoctorAvatarCallback implements Callback<ResponseBody> {

    public final String doctorId;
    public final DownloadAvatarTask avatarTask;

    public DoctorAvatarCallback(DownloadAvatarTask avatarTask,
                                String doctorId) {
        this.avatarTask = avatarTask;
        this.doctorId = doctorId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The id is removed before the status check, so after a non-200 answer or a failure a
        // later request for this doctor can be sent again; a non-200 answer caches nothing.
        DownloadAvatarTask.pendingIds.remove(doctorId);
        if(response.code() == 200) {
            try {
                new BitmapDecodeTask() {
                    @Override
                    public void onBitmapDecoded(Bitmap bitmap) {
                        // A null result from the decoder is replaced by the task's default avatar,
                        // so the cache still gets an entry and observers are still notified.
                        if(bitmap == null)
                            bitmap = avatarTask.defaultAvatar;

                        final AppState state = AppState.getInstance();
                        state.imageCache.put(doctorId, bitmap);

                        final Bundle bundle = new Bundle();
                        bundle.putString("extra_id", doctorId);

                        state.notifyObservers(StateEvent.DOCTOR_AVATAR, bundle);
                    }

                }.execute(response.body().bytes());
            } catch (IOException e) {
                final AppState state = AppState.getInstance();
                state.imageCache.put(doctorId, avatarTask.defaultAvatar);

                final Bundle bundle = new Bundle();
                bundle.putString("extra_id", doctorId);

                state.notifyObservers(StateEvent.DOCTOR_AVATAR, bundle);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        DownloadAvatarTask.pendingIds.remove(doctorId);
    }
}
