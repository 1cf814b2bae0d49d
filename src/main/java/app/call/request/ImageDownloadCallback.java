/*
 * Takes the raw bytes of a chat image download, decodes them to a bitmap in the background and
 * attaches the result to the message keyed by imageKey in the shared consult state. A network
 * failure retries the same download after one second. A failed decode triggers one more download
 * with useFallback set. If that second decode also fails, a placeholder bitmap is attached
 * instead.
 */
package app.call.request;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.media.image.BitmapDecodeTask;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class ImageDownloadCallback implements Callback<ResponseBody> {

    public final AttachmentDownloadAction loader;
    /**
     * True on the second download attempt. It stops a decode failure from causing yet another
     * download.
     */
    public final boolean useFallback;
    public final String imageKey;
    public final String imageUrl;

    public ImageDownloadCallback(AttachmentDownloadAction loader, boolean useFallback, String imageKey, String imageUrl) {
        this.loader = loader;
        this.useFallback = useFallback;
        this.imageKey = imageKey;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // The Handler is bound to the calling thread's looper. Each network failure schedules
        // another attempt one second later, and that attempt always has useFallback reset to
        // false.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AttachmentDownloadAction.downloadChatAttachment(loader, imageKey, imageUrl, false);
            }
        }, 1000);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any other status code is ignored: nothing is decoded, retried or applied.
        if (response.code() == 200) {
            BitmapDecodeTask task = new BitmapDecodeTask() {
                @Override
                public void onBitmapDecoded(Bitmap bitmap) {
                    // first decode failure: download once more
                    if (bitmap == null && !useFallback) {
                        AttachmentDownloadAction.downloadChatAttachment(loader, imageKey, imageUrl, true);
                        return;
                    }

                    // Example: the first attempt decodes to null, which starts a second download
                    // with useFallback true. If that decode is also null, the bitmap of the
                    // image_not_loaded resource is applied under the same key.
                    if (bitmap == null) {
                        BitmapDrawable draw = (BitmapDrawable)ContextCompat.getDrawable(
                                loader.context, R.drawable.image_not_loaded);
                        AppState.getInstance().consultState.applyImageToMessage(imageKey, draw.getBitmap());
                    } else {
                        AppState.getInstance().consultState.applyImageToMessage(imageKey, bitmap);
                    }
                }
            };

            try {
                // Reading the body can throw IOException. In that case an info dialog about an
                // incorrect server response is shown and no image is applied.
                task.execute(response.body().bytes());
            } catch (IOException e) {
                InfoDialogActivity.startIfAllowed(loader.context,
                        loader.context.getString(R.string.incorrect_server_response),
                        loader.context.getString(R.string.dialog_activity_ok));
            }
        }
    }

}
