/*
 * Submits the connection-type answer. It puts the question id from the captured status and the
 * fragment's currently selected option value into a bundle under form-style keys, then passes it
 * to the fragment's host.
 */
package app.chat.survey.ui;

import android.os.Bundle;
import android.view.View;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

public class ConnectionTypeNextListener implements View.OnClickListener {

    public final ConnectionTypeFragment fragment;
    public final SurveyStatus status;

    public ConnectionTypeNextListener(ConnectionTypeFragment fragment, SurveyStatus status) {

        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(View v) {

        Bundle answers = new Bundle();
        answers.putString("answer[question_id]", String.valueOf(status.question.id));
        answers.putString("answer[data][id]", fragment.getSelectedConnectionType());

        // host is set only while the fragment is attached; onDetach clears it.
        fragment.host.submitAnswer(answers);
    }
}
