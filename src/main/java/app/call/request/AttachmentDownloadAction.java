/*
 * Turns a Bundle with an extra_mode key into one attachment download, and each mode enqueues a
 * getAttachment call with its own callback. Document, survey and preview callbacks decode the body
 * with a BitmapDecodeTask and put the bitmap into AppState: as a document image, on the matching
 * survey attachment with an observer event, or as the dialog image. The save mode instead hands
 * the raw bytes to SaveAttachmentCallback. On a network failure, the document, survey and preview
 * callbacks post the same download again one second later. A null decode in the document and
 * survey paths triggers one more fetch with the no-cache header.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.SurveyState;
import app.format.NotificationHelper;
import app.media.image.BitmapDecodeTask;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;
import ru.valvator.meltetra.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
public class AttachmentDownloadAction extends BaseRequest {

    public AttachmentDownloadAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    /**
     * Static entry used by the download_chat mode. It sends the no-cache header only when noCache
     * is true and passes id, size and noCache on to ImageDownloadCallback.
     */
    public static void downloadChatAttachment(AttachmentDownloadAction action, String id, String size, boolean noCache) {
        action.service.getAttachment(id, size, action.cacheControl(noCache)).enqueue(new ImageDownloadCallback(action, noCache, id, size));
    }

    @Override
    public void handle(Bundle bundle) {
        String id = bundle.getString("id");
        String size = bundle.getString("size");
        String name = bundle.getString("name");

        String mode = bundle.getString("extra_mode");
        if(mode == null) return;

        switch (mode) {
            case "download_chat":
                downloadChatAttachment(this, id, size, false);
                break;
            case "download_for_doc":
                downloadAndCache(id, size, false);
                break;
            case "download_to_save":
                // The notification is shown before the call is enqueued. SaveAttachmentCallback
                // cancels it on both response and failure.
                NotificationHelper.showNotification(context, name);
                downloadAndSave(name, id, size);
                break;
            case "download_for_survey":
                downloadSurveyAttachment(id, size, false);
                break;
            case "download_show":
                // Preview is the only mode that starts with the no-cache header; every other mode
                // first sends null and lets default caching apply.
                downloadPreview(id, size, true);
                break;
        }
    }

    /**
     * Always sends a null cache header, so a saved file may come from cache.
     */
    private void downloadAndSave(String fileName, String id, String size) {
        service.getAttachment(id, size, null).enqueue(new SaveAttachmentCallback(this, fileName));
    }

    /**
     * skipCache both picks the header and becomes the callback's useFallback. For example, the
     * first call uses false; if decoding returns null, a second call uses true, and its null
     * result is stored instead of fetched again.
     */
    public final void downloadAndCache(String id, String size, boolean skipCache) {
        service.getAttachment(id, size, cacheControl(skipCache)).enqueue(new BitmapDownloadCallback(this, skipCache, id, size));
    }

    /**
     * Same two-step scheme as downloadAndCache, but the result goes to the matching survey
     * attachment.
     */
    public final void downloadSurveyAttachment(String id, String size, boolean noCache) {
        service.getAttachment(id, size, cacheControl(noCache)).enqueue(new SurveyAttachmentCallback(this, noCache, id, size));
    }

    /**
     * noCache only sets the header here. PreviewCallback does not keep it, so retries after a
     * failure send no cache header.
     */
    public final void downloadPreview(String id, String size, boolean noCache) {
        service.getAttachment(id, size, cacheControl(noCache)).enqueue(new PreviewCallback(this, id, size));
    }

    /**
     * Receives a document download, decodes it and stores it in AppState under the attachment id.
     */
    private static class BitmapDownloadCallback implements Callback<ResponseBody> {

        private final AttachmentDownloadAction action;
        private final String attachmentId;
        private final String size;
        /**
         * True once this request already bypassed the cache; a later null decode is then final.
         */
        private final boolean useFallback;

        BitmapDownloadCallback(AttachmentDownloadAction action, boolean useFallback, String attachmentId, String size) {
            this.action = action;
            this.useFallback = useFallback;
            this.attachmentId = attachmentId;
            this.size = size;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Only status 200 is handled. Any other code leaves the document image untouched and
            // shows nothing.
            switch (response.code()) {
                case 200:
                    DocumentBitmapTask task = new DocumentBitmapTask(this);
                    try {
                        task.execute(response.body().bytes());
                    } catch (IOException e) {
                        InfoDialogActivity.startIfAllowed(action.context, action.context.getString(R.string.incorrect_server_response), action.context.getString(R.string.dialog_activity_ok));
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A network failure reposts the identical request after 1000 ms, using a Handler on
            // the looper of the thread that runs onFailure.
            new Handler().postDelayed(BitmapRetryRunnable.newInstance(this), 1000L);
        }

        private static class BitmapRetryRunnable implements Runnable {

            private final BitmapDownloadCallback callback;

            BitmapRetryRunnable(BitmapDownloadCallback callback) {
                this.callback = callback;
            }

            static BitmapRetryRunnable newInstance(BitmapDownloadCallback callback) {
                return new BitmapRetryRunnable(callback);
            }

            @Override
            public void run() {
                // The retry keeps the callback's useFallback, so it sends the same cache header as
                // the failed attempt.
                callback.action.downloadAndCache(callback.attachmentId, callback.size, callback.useFallback);
            }
        }

        private static class DocumentBitmapTask extends BitmapDecodeTask {

            DocumentBitmapTask(BitmapDownloadCallback callback) {
                super();
                this.callback = callback;
            }

            private BitmapDownloadCallback callback;

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                // A null bitmap on a cached attempt triggers a fresh no-cache fetch. After that,
                // or for a non-null bitmap, the value, possibly null, is stored.
                if(bitmap == null && !callback.useFallback) {
                    callback.action.downloadAndCache(callback.attachmentId, callback.size, true);
                } else {
                    AppState.getInstance().setDocumentImage(callback.attachmentId, bitmap);
                }
            }
        }
    }

    /**
     * Receives a survey download, decodes it and attaches the bitmap to the survey attachment
     * whose id matches.
     */
    private static class SurveyAttachmentCallback implements Callback<ResponseBody> {

        private final AttachmentDownloadAction action;
        private final String attachmentId;
        private final String size;
        private final boolean useFallback;

        private SurveyAttachmentCallback(AttachmentDownloadAction action, boolean useFallback, String attachmentId, String size) {
            this.action = action;
            this.useFallback = useFallback;
            this.attachmentId = attachmentId;
            this.size = size;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Non-200 responses are ignored, so the survey attachment keeps whatever bitmap it
            // had.
            switch (response.code()) {
                case 200:
                    SurveyBitmapTask task = new SurveyBitmapTask(this);

                    try {
                        task.execute(response.body().bytes());
                    } catch (IOException e) {
                        InfoDialogActivity.startIfAllowed(action.context, action.context.getString(R.string.incorrect_server_response), action.context.getString(R.string.dialog_activity_ok));
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            new Handler().postDelayed(SurveyRetryRunnable.newInstance(this), 1000L);
        }

        private static class SurveyRetryRunnable implements Runnable {

            private final SurveyAttachmentCallback callback;

            private SurveyRetryRunnable(SurveyAttachmentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.action.downloadSurveyAttachment(callback.attachmentId, callback.size, callback.useFallback);
            }

            public static SurveyRetryRunnable newInstance(SurveyAttachmentCallback callback) {
                return new SurveyRetryRunnable(callback);
            }
        }

        private static class SurveyBitmapTask extends BitmapDecodeTask {

            private final SurveyAttachmentCallback callback;

            SurveyBitmapTask(SurveyAttachmentCallback callback) {
                super();
                this.callback = callback;
            }

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                // Same fallback rule as the document path: one no-cache refetch, then the result
                // is kept even if null.
                if(bitmap == null && !callback.useFallback) {
                    callback.action.downloadSurveyAttachment(callback.attachmentId, callback.size, true);
                } else {
                    SurveyState state = AppState.getInstance().consultState.survey;
                    // Every attachment with the matching id is updated and announced, so duplicate
                    // ids produce several events; no match changes nothing.
                    for (SurveyAttachment attachment : state.attachments) {
                        if(attachment.id.equals(callback.attachmentId)) {
                            attachment.setBitmap(bitmap);

                            Bundle data = new Bundle();
                            data.putString("extra_id", callback.attachmentId);

                            // Observers get TEMP_SURVEY_FILE_IMAGE with extra_id, which lets them
                            // find the attachment that changed.
                            state.store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_FILE_IMAGE, data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives a preview download for the image dialog; unlike the other two decoding callbacks, a
     * null decode is not retried.
     */
    private static class PreviewCallback implements Callback<ResponseBody> {

        private final AttachmentDownloadAction action;
        private final String size;
        private final String attachmentId;

        private PreviewCallback(AttachmentDownloadAction action, String attachmentId, String size) {
            this.action = action;
            this.attachmentId = attachmentId;
            this.size = size;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            switch (response.code()) {
                case 200: {
                    BitmapDecodeTask task = new BitmapDecodeTask() {
                        @Override
                        public void onBitmapDecoded(Bitmap bitmap) {
                            // The decoded result, null included, goes straight to the dialog
                            // image.
                            AppState.getInstance().views.setDialogImage(bitmap);
                        }
                    };
                    try {
                        task.execute(response.body().bytes());
                    } catch (IOException e) {
                        InfoDialogActivity.startIfAllowed(action.context, action.context.getString(R.string.incorrect_server_response), action.context.getString(R.string.dialog_activity_ok));
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            new Handler().postDelayed(PreviewRetryRunnable.newInstance(this), 1000L);
        }

        private static class PreviewRetryRunnable implements Runnable {

            private final PreviewCallback callback;

            private PreviewRetryRunnable(PreviewCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Always passes false, so a repeat after failure drops the no-cache header the
                // first preview request sent.
                callback.action.downloadPreview(callback.attachmentId, callback.size, false);
            }

            static PreviewRetryRunnable newInstance(PreviewCallback callback) {
                return new PreviewRetryRunnable(callback);
            }
        }
    }

    /**
     * Sends a local broadcast with no extras. SaveAttachmentCallback sends it after every save
     * attempt, whatever the outcome.
     */
    public final void sendSaveAttachmentBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ru.valvator.mobidoctor.meltetra.filter.save_attachment");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Cache-Control header value; null leaves caching to the default. */
    public final String cacheControl(boolean skip) {
        return skip ? "no-cache" : null;
    }
}
