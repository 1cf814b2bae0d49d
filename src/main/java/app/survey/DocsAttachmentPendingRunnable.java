/*
 * Posted to the main looper before the attach call is enqueued, it appends the placeholder to the
 * survey's attachments and fires TEMP_SURVEY_ATTACHMENTS with no bundle, so observers see the
 * pending item at once.
 */
package app.survey;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;

import app.doctor.data.AppState;
import app.doctor.data.SurveyState;

public class DocsAttachmentPendingRunnable implements Runnable {

    public final SurveyAttachment attachment;

    public DocsAttachmentPendingRunnable(SurveyAttachmentHandler handler, SurveyAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void run() {
        final SurveyState surveyState = AppState.getInstance().consultState.survey;
        surveyState.attachments.add(attachment);
        surveyState.store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_ATTACHMENTS, null);
    }
}
