/*
 * Does the same steps as DocsAttachmentPendingRunnable, but for file uploads. Run on the main
 * thread, it appends the upload's placeholder to the survey attachments and fires
 * TEMP_SURVEY_ATTACHMENTS so observers learn of it before the upload ends.
 */
package app.survey;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;

import app.doctor.data.AppState;
import app.doctor.data.SurveyState;

public class FileAttachmentPendingRunnable implements Runnable {

    public final SurveyAttachment attachment;

    public FileAttachmentPendingRunnable(SurveyAttachmentHandler apiRequests, SurveyAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void run() {
        final SurveyState surveyState = AppState.getInstance().consultState.survey;
        surveyState.attachments.add(attachment);
        surveyState.store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_ATTACHMENTS, null);
    }
}
