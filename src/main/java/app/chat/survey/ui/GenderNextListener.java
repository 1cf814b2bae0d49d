/*
 * Submits the gender answer. It puts the question id from the captured status and the fragment's
 * selected option value into a bundle under form-style keys, then hands it to the fragment's host.
 */
package app.chat.survey.ui;

import android.os.Bundle;
import android.view.View;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

public class GenderNextListener implements View.OnClickListener {

    public final GenderFragment fragment;
    public final SurveyStatus status;

    public GenderNextListener(GenderFragment fragment, SurveyStatus status) {

        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(View v) {

        Bundle answers = new Bundle();
        answers.putString("answer[question_id]", String.valueOf(status.question.id));
        answers.putString("answer[data][id]", fragment.getSelection());

        fragment.host.submitAnswer(answers);
    }
}
