/*
 * Shows a free-text survey step for an open type-1 question. The field is filled from saved state,
 * the previous answer or the question's default text. Submission goes to TextAnswerSubmitListener
 * with the status read at creation. For any other status it tells the host the survey is
 * unavailable.
 */
package app.chat.survey.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.NameAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.TextQuestion;
import ru.valvator.meltetra.R;

public class TextSurveyFragment extends BaseSurveyFragment {
    public static final String TAG = TextSurveyFragment.class.getName();

    public TextView titleView;
    public EditText answerField;
    public Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_text, container, false);
        SurveyStatus status = AppState.getInstance().consultState.survey.status;

        if (status != null && status.status.equals("open") && status.question.type.equals(1)) {
            TextQuestion question = (TextQuestion) status.question;
            NameAnswer answer = (NameAnswer) status.answer;

            titleView = view.findViewById(R.id.fragment_survey_text_title);
            answerField = view.findViewById(R.id.fragment_survey_text_edit);
            nextButton = view.findViewById(R.id.fragment_survey_text_next);

            titleView.setText(question.question);

            answerField.setHint(question.params.placeholder);

            // Precedence: text saved across recreation comes first, then the earlier answer, then
            // the question's default text.
            if (savedInstanceState == null) {
                if (answer != null) {
                    answerField.setText(answer.answer);
                } else {
                    answerField.setText(question.params.defaultText);
                }
            } else {
                answerField.setText(savedInstanceState.getString("state_name"));
            }

            // Places the cursor after the last character so typing continues the prefilled text.
            answerField.setSelection(answerField.getText().length());

            nextButton.setOnClickListener(new TextAnswerSubmitListener(this, status));
        } else this.host.onSurveyUnavailable();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // answerField is null when the survey was unavailable, so nothing is saved then.
        if (answerField != null) {
            outState.putString("state_name", answerField.getText().toString());
        }
    }
}
