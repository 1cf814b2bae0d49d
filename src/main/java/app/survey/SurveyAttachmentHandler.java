/*
 * Attaches a file to a survey in one of two ways, chosen by is_from_docs: linking a document
 * already on the server by file_id, or uploading a local Uri as multipart parts. In both cases a
 * stub attachment is posted to the main thread before the request is enqueued, and the matching
 * callback removes that stub if the request fails.
 */
package app.survey;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.util.AgeFormatter;

import java.util.Map;

import okhttp3.RequestBody;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;
import ru.valvator.meltetra.R;

public class SurveyAttachmentHandler extends BaseRequest {

    public SurveyAttachmentHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        boolean fromDocs = params.getBoolean("is_from_docs");
        if (fromDocs) {
            String requestId = params.getString("request_id");
            String fileId = params.getString("file_id");
            final SurveyAttachment attachment = SurveyAttachment.makeStub();


            // post only queues the runnable, so the stub may appear after enqueue returns; the
            // runnable and the callback hold the same instance.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new DocsAttachmentPendingRunnable(this, attachment)); // trigger the UI

            service.addSurveyAttachmentFromDocs(requestId, null, fileId).enqueue(new DocsAttachmentCallback(this, context, null, attachment));
        } else {
            String requestId = params.getString("request_id");
            Uri filepath = params.getParcelable("filepath");

            String deletePath = params.getString("extra_delete_path");
            // When the size check fails, nothing happens here: no stub, no request and no message.
            if (AgeFormatter.isFileSizeAllowed(context, filepath)) {
                final Map<String, RequestBody> map = AgeFormatter.buildUploadPartsFromUri(context, filepath, deletePath);
                // A null map means the parts could not be built. The user gets a dialog, and no
                // stub is added because the stub is made only after this check.
                if (map == null) {
                    InfoDialogActivity.startIfAllowed(context,
                            context.getString(R.string.cannot_create_request),
                            context.getString(R.string.dialog_activity_ok));
                    return;
                }
                // request_id is added as one more form part alongside the file parts.
                map.put("request_id", okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), requestId));

                final SurveyAttachment attachment = SurveyAttachment.makeStub();

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new FileAttachmentPendingRunnable(this, attachment)); // trigger the UI

                service.addSurveyAttachment(map).enqueue(new AddSurveyAttachmentCallback(this, context, null, deletePath, attachment));
            }

        }
    }
}
