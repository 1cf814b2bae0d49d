/*
 * Holds the survey for the current chat: its status, attachments and symptom search results.
 * Setting or removing attachments notifies TEMP_SURVEY_ATTACHMENTS. ChatState replaces the whole
 * object on reset.
 */
package app.doctor.data;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchResult;

public class SurveyState {
    public final AppState store;
    public SurveyStatus status;
    public List<SurveyAttachment> attachments = new ArrayList<>();
    public List<SurveySymptomSearchResult> symptomResults;

    public SurveyState(AppState store) {
        this.store = store;
    }

    /**
     * A new attachment with no bitmap takes the bitmap of the first old attachment equal to it. A
     * null list argument throws.
     */
    public void setAttachments(List<SurveyAttachment> attachments) {
        for (SurveyAttachment item : attachments) {
            for (SurveyAttachment oldItem : this.attachments) {
                if (item.equals(oldItem) && item.getBitmap() == null) {
                    item.setBitmap(oldItem.getBitmap());
                    break;
                }
            }
        }
        this.attachments = attachments;
        store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_ATTACHMENTS, null);
    }

    public void removeAttachment(final SurveyAttachment item) {
        // List.remove(Object) removes only the first attachment equal to item, and observers are
        // notified even when nothing was removed.
        attachments.remove(item);
        store.notifyObservers(AppState.StateEvent.TEMP_SURVEY_ATTACHMENTS, null);
    }
}
