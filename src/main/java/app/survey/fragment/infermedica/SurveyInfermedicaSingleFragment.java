/*
 * Shows an open single survey question with three buttons whose tags hold the choice ids
 * "present", "absent" and "unknown". onCreateView builds the screen only when the consult survey
 * status is open and of type 4, and otherwise tells the host the survey is unavailable. A click
 * reads the status again at that moment, then submits the choice through the host as a bundle of
 * form-style fields.
 */
package app.survey.fragment.infermedica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.chat.survey.ui.BaseSurveyFragment;
import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.InfermedicaQuestion;
import ru.valvator.meltetra.R;

public class SurveyInfermedicaSingleFragment extends BaseSurveyFragment {

    public static final String TAG = SurveyInfermedicaSingleFragment.class.getName();

    public TextView titleView;
    public Button yesButton;
    public Button noButton;
    public Button unknownButton;

    // Sends the choice stored in the clicked button's tag
    public final View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SurveyStatus model = AppState.getInstance().consultState.survey.status;
            // Checked again at click time because the status may have changed since the view was
            // built; here an instanceof test stands in for the type 4 test.
            if (model == null || !model.status.equals("open") || !(model.question instanceof InfermedicaQuestion)) {
                SurveyInfermedicaSingleFragment.this.host.onSurveyUnavailable();
                return;
            }
            InfermedicaQuestion question = (InfermedicaQuestion) model.question;
            Bundle bundle = new Bundle();
            // Always answers the first item of the question; an empty item list makes get(0) throw
            // IndexOutOfBoundsException.
            bundle.putString("answer[data][id]", question.question.question.items.get(0).id);
            // The tag set in onCreateView, so each button sends its own choice through this one
            // shared listener.
            bundle.putString("answer[data][choice_id]", (String) v.getTag());
            bundle.putString("answer[question_id]", String.valueOf(question.id));
            SurveyInfermedicaSingleFragment.this.host.submitAnswer(bundle);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_survey_infermedica_single, container, false);

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        if (status != null && status.status.equals("open") && status.question.type.equals(4)) {


            titleView = root.findViewById(R.id.fragment_survey_infermedica_single_title);
            yesButton = root.findViewById(R.id.fragment_survey_infermedica_single_yes);
            noButton = root.findViewById(R.id.fragment_survey_infermedica_single_no);
            unknownButton = root.findViewById(R.id.fragment_survey_infermedica_single_unknown);

            // The tags must be in place before any click, since the shared listener reads the
            // choice only from getTag.
            yesButton.setTag("present");
            noButton.setTag("absent");
            unknownButton.setTag("unknown");

            // Relies on a type 4 question being an InfermedicaQuestion; any other class would
            // throw ClassCastException here.
            titleView.setText(((InfermedicaQuestion) status.question).question.question.text);
            yesButton.setOnClickListener(answerClickListener);
            noButton.setOnClickListener(answerClickListener);
            unknownButton.setOnClickListener(answerClickListener);

        } else {
            host.onSurveyUnavailable();
        }

        return root;
    }
}
