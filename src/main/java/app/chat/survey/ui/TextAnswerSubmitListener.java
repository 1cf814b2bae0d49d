/*
 * Submits a free-text answer. It reads the fragment's answer field at click time and sends it,
 * with the captured question id, to the fragment's host as a form-style bundle.
 */
package app.chat.survey.ui;

import android.os.Bundle;
import android.view.View;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

public class TextAnswerSubmitListener implements View.OnClickListener {

    public final TextSurveyFragment fragment;
    public final SurveyStatus status;

    public TextAnswerSubmitListener(TextSurveyFragment fragment, SurveyStatus status) {

        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("answer[question_id]", String.valueOf(status.question.id));
        // An empty field is sent as an empty string.
        bundle.putString("answer[data][text]", fragment.answerField.getText().toString());

        fragment.host.submitAnswer(bundle);
    }
}
