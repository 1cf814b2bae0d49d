package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.network.callback.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.Attachment;

/**
 * Callback for an attachment upload that only records the attachment id.
 */
public class AttachmentUploadCallback extends ApiCallback<Attachment> {

    public AttachmentUploadCallback(UploadAttachmentTask uploadAttachmentTask, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void handleResponse(Call<Attachment> call, Response<Attachment> response, Intent intent) {
        // finishUpload runs on every response and on transport failure, so the pending upload
        // always ends.
        AppState.getInstance().consultState.finishUpload();
        super.handleResponse(call, response, intent);
    }

    @Override
    public void handleSuccess(Response<Attachment> response, Intent intent) {
        // The string built here is discarded.
        new StringBuilder("response = ").append(response.body().toString()).toString();
        AppState.getInstance().consultState.addAttachmentId(response.body().id);
    }

    @Override
    public void onFailure(Call<Attachment> call, Throwable t) {
        AppState.getInstance().consultState.finishUpload();
        super.onFailure(call, t);
    }

    @Override
    public void handleError(Response<Attachment> response, Intent intent) {
        // Errors only end the upload; no message is shown, unlike AttachmentCallback.
        AppState.getInstance().consultState.finishUpload();

    }
}
