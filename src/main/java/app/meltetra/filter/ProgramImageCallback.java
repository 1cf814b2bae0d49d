/*
 * Finishes a program logo download. On a 200 response the body's bytes go to a BitmapDecodeTask,
 * and the decoded bitmap is stored on each AppState program whose logo equals the requested URL.
 * The list in AppState.programs is scanned first, then the two single-program fields, and every
 * match fires its own PROGRAM_IMAGE event carrying that program's id under extra_id. Any other
 * status, a read error or a transport failure leaves all images as they were.
 */
package app.meltetra.filter;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;

public class ProgramImageCallback implements Callback<ResponseBody> {

    /**
     * URL this download was for. Matching is by string equality against each program's logo, so
     * one download sets the image on every program that shares the URL.
     */
    public final String logoUrl;

    public ProgramImageCallback(ProgramImageHandler apiRequests, String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Only an exact 200 is decoded; a 204 or a 304, for example, is dropped without notice.
        if (response.code() == 200) {
            BitmapDecodeTask task = new BitmapDecodeTask() {
                @Override
                public void onBitmapDecoded(Bitmap bitmap) {
                    AppState s = AppState.getInstance();
                    setProgramImage(bitmap);
                    if (s.beelineProgram != null && s.beelineProgram.logo.equals(logoUrl)) {
                        s.beelineProgram.image = bitmap;
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_id", s.beelineProgram.id);
                        s.notifyObservers(AppState.StateEvent.PROGRAM_IMAGE, bundle);
                    }
                    if (s.subscriptionProgram != null && s.subscriptionProgram.logo.equals(logoUrl)) {
                        s.subscriptionProgram.image = bitmap;
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_id", s.subscriptionProgram.id);
                        s.notifyObservers(AppState.StateEvent.PROGRAM_IMAGE, bundle);
                    }
                }

                private void setProgramImage(Bitmap bitmap) {
                    AppState s = AppState.getInstance();

                    for (Program program : s.programs) {
                        if (program.logo.equals(logoUrl)) {
                            program.image = bitmap;
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_id", program.id);
                            s.notifyObservers(AppState.StateEvent.PROGRAM_IMAGE, bundle);
                        }
                    }
                }
            };
            try {
                // bytes() reads the whole body into memory before the decode task starts; an
                // IOException while reading skips the decode entirely.
                task.execute(response.body().bytes());
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
