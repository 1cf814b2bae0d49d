package app.chat.survey.ui;

import android.view.View;

import app.doctor.data.AppState;
import ru.valvator.doctor.ui.chat.survey.SurveyActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

/**
 * Back step of the survey: asks the server to remove the current question of the active consult,
 * then hides the survey content on the activity.
 */
public class SurveyAnswerClickListener implements View.OnClickListener {

    public final SurveyActivity activity;
    public final SurveyStatus status;

    public SurveyAnswerClickListener(SurveyActivity surveyActivity, SurveyStatus status) {

        this.activity = surveyActivity;
        this.status = status;
    }

    @Override
    public void onClick(View v) {

        String consultId = AppState.getInstance().consultState.requestId;
        activity.presenter.removeQuestion(String.valueOf(status.question.id), consultId);
        // Content is hidden right after the send call, so it stays hidden whatever the request's
        // outcome.
        activity.toggleContent(false);
    }
}
