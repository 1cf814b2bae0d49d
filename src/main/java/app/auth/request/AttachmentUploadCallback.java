/*
 * Tracks how an attachment upload ends in the consult state. Success gives the pending attachment
 * stub the id the server returned, and each failure path removes the stub before any base handling
 * runs.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.Attachment;

public class AttachmentUploadCallback extends ApiCallback<Attachment> {

    public AttachmentUploadCallback(UploadAttachmentTask uploadAttachmentTask, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void handleErrors(Call<Attachment> call, Response<Attachment> response, Intent intent) {
        // The attachment stub is removed on a server error, a non-200 code and a transport
        // failure; a successful upload keeps it with the new id.
        AppState.getInstance().consultState.removeAttachmentStub();
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onSuccessResponse(Response<Attachment> response, Intent intent) {
        // The stub keeps its place in the chat and only gains the server id; unlike
        // AttachmentCallback, this method triggers no document refresh.
        AppState.getInstance().consultState.attachObjectIdToStub(response.body().id);
    }

    @Override
    public void onFailure(Call<Attachment> call, Throwable t) {
        AppState.getInstance().consultState.removeAttachmentStub();
        super.onFailure(call, t);
    }

    @Override
    public void onFailedResponse(Response<Attachment> response, Intent intent) {
        // A non-200 code shows no error dialog here; only the stub is dropped.
        AppState.getInstance().consultState.removeAttachmentStub();

    }
}
