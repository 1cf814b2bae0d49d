/*
 * Requests the attachments of the survey under request_id and gives that id to
 * SurveyAttachmentsCallback, which uses it to drop replies for a chat that is no longer open.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class SurveyAttachmentsHandler extends BaseRequest {

    public SurveyAttachmentsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String requestId = params.getString("request_id");
        service.getSurveyAttachments(requestId).enqueue(new SurveyAttachmentsCallback(this, context, null, requestId));
    }
}
