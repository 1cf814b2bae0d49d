/*
 * Reads "request_id" and "attachment_id", asks the service to remove that attachment and enqueues
 * the call. The request id is also given to the callback, which uses it to reload the attachment
 * list.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RemoveAttachmentLoader extends BaseRequest {

    public RemoveAttachmentLoader(Context _context, NetworkRestService service) {
        super(_context, service);
    }

    @Override
    public void handle(Bundle data) {
        String requestId = data.getString("request_id");
        String attachmentId = data.getString("attachment_id");

        // The request id comes first and the attachment id second here, unlike the
        // question-removal call.
        Call<SimpleResponse> call = service.removeAttachment(requestId, attachmentId);
        call.enqueue(new RemoveAttachmentCallback(this, context, null, requestId));
    }
}
