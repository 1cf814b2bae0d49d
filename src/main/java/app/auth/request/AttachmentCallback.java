package app.auth.request;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.network.callback.ApiCallback;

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
    public void handleFailure(Call<Attachment> call, Intent intent) {
        // On failure the local file at filePath is deleted; a null path skips this.
        if (this.filePath != null) {
            new File(this.filePath).delete();
        }
    }

    @Override
    public void handleSuccess(Response<Attachment> response, Intent intent) {
        // The string built here is discarded.
        new StringBuilder("response = ").append(response.body().toString()).toString();
        AppState.getInstance().consultState.addAttachmentId(response.body().id);
        new ApiRequests(owner.context).refreshDocuments();
    }

    @Override
    public void onFailure(Call<Attachment> call, Throwable t) {
        // finishUpload runs on transport failure, on every HTTP response and again in handleError,
        // so the upload state never stays pending.
        AppState.getInstance().consultState.finishUpload();
        super.onFailure(call, t);
    }

    @Override
    public void handleResponse(Call<Attachment> call, Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.finishUpload();
        super.handleResponse(call, response, intent);
    }

    @Override
    public void handleError(Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.finishUpload();
        // 413 means the file was too large; 901 to 903 get a generic data transfer message, other
        // codes show nothing here.
        if (response.code() == 413) {
            showError(this.owner.context.getString(R.string.error_file_too_large));

        } else if (response.code() == 901 || response.code() == 902 || response.code() == 903) {
            showError(this.owner.context.getString(R.string.error_data_transfer));

        }
    }
}
