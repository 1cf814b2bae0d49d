/*
 * Finishes a file upload to a survey. The placeholder attachment added to the survey before the
 * call is removed on each failing path: transport failure, handleErrors and onFailedResponse. On
 * success it is left in place. The local file at deletePath, if one is given, is deleted in
 * onBeforeCall.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.AddSurveyAttachmentResponse;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;
import ru.valvator.meltetra.R;

public class AddSurveyAttachmentCallback extends ApiCallback<AddSurveyAttachmentResponse> {

    /**
     * Local file to delete before the call, or null to leave all files alone.
     */
    public final String deletePath;
    /**
     * The same stub the pending runnable added; it is passed to removeAttachment when the upload
     * fails.
     */
    public final SurveyAttachment attachment;
    public final SurveyAttachmentHandler handler;

    public AddSurveyAttachmentCallback(SurveyAttachmentHandler apiRequests, Context context, String action,
                                       String deletePath, final SurveyAttachment attachment) {
        super(context, action);
        this.handler = apiRequests;
        this.deletePath = deletePath;
        this.attachment = attachment;
    }

    @Override
    public void onBeforeCall(Call<AddSurveyAttachmentResponse> call, Intent intent) {
        if (deletePath != null) {
            File file = new File(deletePath);
            // File.delete returns false rather than throwing when nothing is deleted.
            file.delete();
        }
    }

    @Override
    public void onFailure(Call<AddSurveyAttachmentResponse> call, Throwable t) {
        // The placeholder is removed on transport failure as well as on an error response, so a
        // failed upload never stays in the list.
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
        super.onFailure(call, t);
    }

    @Override
    public void handleErrors(Call<AddSurveyAttachmentResponse> call, Response<AddSurveyAttachmentResponse> response, Intent intent) {
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onFailedResponse(Response<AddSurveyAttachmentResponse> response, Intent intent) {
        AppState.getInstance().consultState.survey.removeAttachment(attachment);
        // A 413 shows a file-too-large message, 901 to 903 show a data-transfer message, and any
        // other code shows no dialog. For example, a 500 only removes the placeholder.
        if (response.code() == 413) {
            showErrorDialog(handler.context.getString(R.string.error_file_too_large));
        } else if (response.code() == 901 || response.code() == 902 || response.code() == 903) {
            showErrorDialog(handler.context.getString(R.string.error_data_transfer));
        }
    }

    @Override
    public void onSuccessResponse(Response<AddSurveyAttachmentResponse> response, Intent intent) {

    }
}
