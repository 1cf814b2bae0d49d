/*
 * Shows a two-option survey question with woman and man buttons and a next button. onCreateView
 * hands the screen to the host unless the AppState survey status is an open type-2 question.
 * Otherwise it wires the buttons and restores a choice from the saved bundle or from the answer
 * already stored. highlightSelection keeps at most one button selected and enables next.
 * GenderNextListener submits the value returned by getSelection.
 */
package app.chat.survey.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.doctor.data.AppState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.SelectionAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.SelectionQuestion;
import ru.valvator.meltetra.R;

public class GenderFragment extends BaseSurveyFragment {

    public static final String TAG = GenderFragment.class.getName();

    public TextView titleView;
    public FloatingActionButton womanButton;
    public FloatingActionButton manButton;
    public Button nextButton;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            highlightSelection(v);
        }
    };

    /**
     * Null or unknown values leave both buttons unselected, so next stays disabled.
     */
    public final void restoreSelection(String savedValue) {

        if(savedValue == null) return;

        if(savedValue.equals(SelectionQuestion.GENDER.MALE.getValue()))
            highlightSelection(manButton);

        if(savedValue.equals(SelectionQuestion.GENDER.FEMALE.getValue()))
            highlightSelection(womanButton);
    }

    /**
     * Man is checked first; returns null when neither button is selected.
     */
    public final String getSelection() {

        if(manButton.isSelected()) return SelectionQuestion.GENDER.MALE.getValue();
        if(womanButton.isSelected()) return SelectionQuestion.GENDER.FEMALE.getValue();

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_gender, container, false);

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        // On this early return the view fields stay null, and onSaveInstanceState relies on that
        // to skip saving.
        if(status == null ||
                !status.status.equals("open") ||
                !status.question.type.equals(2)) {

            host.onSurveyUnavailable();
            return view;
        }

        // Type-2 answers are read as SelectionAnswer; null means there is no earlier answer to
        // restore.
        SelectionAnswer answer = (SelectionAnswer) status.answer;

        titleView = (TextView) view.findViewById(R.id.fragment_survey_gender_title);
        womanButton = (FloatingActionButton) view.findViewById(R.id.fragment_survey_gender_woman);
        manButton = (FloatingActionButton) view.findViewById(R.id.fragment_survey_gender_man);

        nextButton = (Button) view.findViewById(R.id.fragment_survey_gender_next);
        womanButton.setOnClickListener(clickListener);
        manButton.setOnClickListener(clickListener);
        // Disabled until a button is highlighted, so next cannot fire before a choice.
        nextButton.setEnabled(false);
        // The listener holds this status object and takes the question id from it when clicked.
        nextButton.setOnClickListener(new GenderNextListener(this, status));

        titleView.setText(((SelectionQuestion)status.question).question.question);

        // A value saved under state_gender_id takes priority over the stored answer, so a choice
        // made before recreation is kept.
        if(savedInstanceState != null)
            restoreSelection(savedInstanceState.getString("state_gender_id"));
        else if(answer != null)
            restoreSelection(answer.answer.id);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both buttons are null when onCreateView returned early; a null selection is saved as a
        // null string.
        if(manButton != null && womanButton != null)
            outState.putString("state_gender_id", getSelection());
    }

    /**
     * Gives the button equal to view its accent tint and white icon and marks it selected; the
     * other button is reset to white and deselected. Next is enabled on every call.
     */
    public final void highlightSelection(View view) {

        if(womanButton.equals(view)) {
            womanButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.survey_connection_type_female_color)));
            womanButton.setImageResource(R.drawable.survey_woman_white);
            womanButton.setSelected(true);
        }

        else {
            womanButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.white)));
            womanButton.setImageResource(R.drawable.survey_woman);
            womanButton.setSelected(false);
        }

        if(manButton.equals(view)) {
            manButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.survey_connection_type_male_color)));
            manButton.setImageResource(R.drawable.survey_man_white);
            manButton.setSelected(true);
        }

        else {
            manButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.white)));
            manButton.setImageResource(R.drawable.survey_man);
            manButton.setSelected(false);
        }

        nextButton.setEnabled(true);
    }
}
