/*
 * Runs after the server confirms an attachment removal. It asks ApiRequests to load the survey
 * attachments again for the same request id.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RemoveAttachmentCallback extends ApiCallback<SimpleResponse> {

    public final RemoveAttachmentLoader loader;
    /**
     * The request id captured when the removal was sent, reused for the reload.
     */
    public final String requestId;

    public RemoveAttachmentCallback(RemoveAttachmentLoader loader, Context context, String action, String requestId) {
        super(context, action);
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        new ApiRequests(loader.context).getAnketAttachments(requestId);
    }
}
