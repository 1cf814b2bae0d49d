/*
 * Loads the survey attachment list into the consult state, but only when the chat that asked for
 * it is still the current one.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachmentListHolder;

public class SurveyAttachmentsCallback extends ApiCallback<SurveyAttachmentListHolder> {

    public final String requestId;

    public SurveyAttachmentsCallback(SurveyAttachmentsHandler apiRequests, Context applicationContext, String getSurveyAttachments, String requestId) {
        super(applicationContext, getSurveyAttachments);
        this.requestId = requestId;
    }

    @Override
    public void onSuccessResponse(Response<SurveyAttachmentListHolder> response, Intent intent) {
        // requestId is compared against consultState.requestId when the response arrives. For
        // example, a reply for chat A that arrives after chat B was opened is dropped.
        if (!requestId.equals(AppState.getInstance().consultState.requestId)) {
            // not the active chat anymore
            return;
        }
        AppState.getInstance().consultState.survey.setAttachments(response.body().data);
    }

}
