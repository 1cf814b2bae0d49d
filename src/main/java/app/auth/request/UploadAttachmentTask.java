/*
 * Attaches a file either to the user's documents or to a chat request, chosen by the bundle's
 * mode. The two upload modes build multipart parts from the file URI, post a placeholder stub to
 * the main thread so the list shows an entry at once, and then enqueue addAttachment.
 * "mode_chat_from_docs" instead sends an existing file id and uploads nothing.
 */
package app.auth.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.meltetra.R;

import app.util.AgeFormatter;
import app.network.request.BaseRequest;

/*
 mode_docs - прикрепляет файл к документам
 mode_chat - прикрепляет файл к текущему активному заявлению
 mode_chat_from_docs - прикрепляет файл к текущему активному заявлению из раздела документы
 */
public class UploadAttachmentTask extends BaseRequest {

    public UploadAttachmentTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {

        final String requestId = data.getString("request_id");
        final String mode = data.getString("mode");
        final String fileId = data.getString("file_id");
        final Uri filepath = data.getParcelable("filepath");
        final String deletePath = data.getString("extra_delete_path");

        // Nothing happens unless AgeFormatter.isFileSizeAllowed accepts the file. This check also applies to
        // "mode_chat_from_docs", which never uploads the file itself.
        if (AgeFormatter.isFileSizeAllowed(context, filepath) && mode != null) {
            // A null mode, or any mode not listed here, sends nothing and shows no dialog.
            switch (mode) {
                case "mode_docs": {
                    Map<String, RequestBody> partMap = AgeFormatter.buildUploadPartsFromUri(context, filepath, deletePath);

                    // A null part map means the file could not be turned into an upload: the user
                    // sees a dialog, and no stub or call is made.
                    if (partMap == null) {
                        InfoDialogActivity.startIfAllowed(context, context.getString(R.string.cannot_create_request),
                                context.getString(R.string.dialog_activity_ok));

                    } else {

                        // The same stub object is passed to DocumentAttachmentCallback, so the
                        // callback holds the very entry the runnable adds to the list.
                        final Document stub = Document.makeStub();
                        // Posting through a Handler on the main looper runs the stub insertion on
                        // the UI thread, whichever thread handle is called on.
                        new Handler(Looper.getMainLooper()).post(new DocumentAddRunnable(this, stub));

                        service.addAttachment(partMap)
                                .enqueue(new DocumentAttachmentCallback(
                                        this, context,
                                        "ru.valvator.mobidoctor.meltetra.filter.add_request_attachment_to_doc",
                                        deletePath, stub));
                    }

                } break;
                case "mode_chat": {

                    Map<String, RequestBody> partMap = AgeFormatter.buildUploadPartsFromUri(context, filepath, deletePath);

                    if (partMap == null) {
                        InfoDialogActivity.startIfAllowed(context, context.getString(R.string.cannot_create_request),
                                context.getString(R.string.dialog_activity_ok));

                    } else {
                        // Only chat uploads add request_id as an extra form part; document uploads
                        // send the file parts alone.
                        partMap.put("request_id",
                                RequestBody.create(MediaType.parse("multipart/form-data"), requestId));

                        // Unlike the documents branch, this stub is not handed to
                        // AttachmentCallback, which gets the delete path instead.
                        final ChatItem stub = ChatItem.stubImage(requestId);
                        new Handler(Looper.getMainLooper()).post(new ChatItemAddRunnable(this, stub));

                        service.addAttachment(partMap)
                                .enqueue(new AttachmentCallback(
                                        this, context,
                                        "ru.valvator.mobidoctor.meltetra.filter.add_request_attachment_to_chat",
                                        deletePath));
                    }

                } break;
                case "mode_chat_from_docs": {

                    final ChatItem stub = ChatItem.stubImage(requestId);
                    // This branch posts a ChatItemInsertRunnable rather than a ChatItemAddRunnable
                    // and sends the stored file id with a null second argument, so filepath is
                    // used only by the size check above.
                    new Handler(Looper.getMainLooper()).post(new ChatItemInsertRunnable(this, stub));

                    service.addAttachmentFromDocs(requestId, null, fileId)
                            .enqueue(new AttachmentUploadCallback(
                                    this, context,
                                    "ru.valvator.mobidoctor.meltetra.filter.add_request_attachment_to_chat"));

                } break;
            }
        }
    }
}
