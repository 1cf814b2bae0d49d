/*
 * Completes a request that attaches a document already on the server to the survey, cleaning up
 * the placeholder created by SurveyAttachmentHandler.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.Attachment;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;

/**
 * Callback for attaching an existing document. It drops the placeholder on every failed outcome;
 * errors show no message of their own.
 */
public class DocsAttachmentCallback extends ApiCallback<Attachment> {

    /**
     * The stub added by DocsAttachmentPendingRunnable. On success it stays in the survey list as
     * it is.
     */
    public final SurveyAttachment attachment;


    public DocsAttachmentCallback(SurveyAttachmentHandler surveyAttachmentHandler, Context context, String action, final SurveyAttachment attachment) {
        super(context, action);
        this.attachment = attachment;
    }

    /**
     * The stub is removed before super.handleErrors runs, so the list is already updated when base
     * error handling starts.
     */
    @Override
    public void handleErrors(Call<Attachment> call, Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onFailure(Call<Attachment> call, Throwable t) {
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
        super.onFailure(call, t);
    }


    /**
     * Unlike handleErrors and onFailure, this does not call super, so no base-class handling runs
     * for a failed response.
     */
    @Override
    public void onFailedResponse(Response<Attachment> response, Intent intent) {
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
    }

    @Override
    public void onSuccessResponse(Response<Attachment> response, Intent intent) {

    }
}
