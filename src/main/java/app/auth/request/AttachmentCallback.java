package app.auth.request;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.Attachment;
import ru.valvator.meltetra.R;

/**
 * Callback for a chat attachment upload; records the new attachment id and refreshes documents.
 */
public class AttachmentCallback extends ApiCallback<Attachment> {
    public final UploadAttachmentTask owner;
    public final String filePath;

    public AttachmentCallback(UploadAttachmentTask uploadAttachmentTask, Context context, String filter, String filePath) {
        super(context, filter);
        this.owner = uploadAttachmentTask;
        this.filePath = filePath;
    }

    @Override
    public void onBeforeCall(Call<Attachment> call, Intent intent) {
        // Runs for every outcome, so the local file at filePath is deleted once the call ends; a
        // null path skips this.
        if (this.filePath != null) {
            new File(this.filePath).delete();
        }
    }

    @Override
    public void onSuccessResponse(Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.attachObjectIdToStub(response.body().id);
        new ApiRequests(owner.context).refreshDocuments();
    }

    @Override
    public void onFailure(Call<Attachment> call, Throwable t) {
        // The attachment stub is removed on transport failure, on a server error (handleErrors)
        // and on a non-200 code (onFailedResponse); a successful upload keeps it, now carrying the
        // new id, until the websocket event replaces it.
        AppState.getInstance().consultState.removeAttachmentStub();
        super.onFailure(call, t);
    }

    @Override
    public void handleErrors(Call<Attachment> call, Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.removeAttachmentStub();
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onFailedResponse(Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.removeAttachmentStub();
        // 413 means the file was too large; 901 to 903 get a generic data transfer message, other
        // codes show nothing here.
        if (response.code() == 413) {
            showErrorDialog(this.owner.context.getString(R.string.error_file_too_large));

        } else if (response.code() == 901 || response.code() == 902 || response.code() == 903) {
            showErrorDialog(this.owner.context.getString(R.string.error_data_transfer));

        }
    }
}
