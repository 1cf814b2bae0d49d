/*
 * Shows a single-choice survey question as three round buttons (video, chat, phone) plus a next
 * button. onCreateView reads the current survey status from AppState. If the status is not an open
 * type-2 question, it hands control to the host; otherwise it wires the buttons. Each click goes
 * through highlightSelection, which marks the clicked button selected, clears the other two and
 * enables next. getSelectedConnectionType reads that choice back as the question's option value,
 * which ConnectionTypeNextListener submits. The choice survives recreation through the
 * saved-instance bundle, and falls back to the answer already stored in the survey status.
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

public class ConnectionTypeFragment extends BaseSurveyFragment {

    public static final String TAG = ConnectionTypeFragment.class.getName();

    public TextView titleView;
    public FloatingActionButton videoButton;
    public FloatingActionButton chatButton;
    public FloatingActionButton phoneButton;
    public Button nextButton;

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            highlightSelection(v);
        }
    };

    /**
     * Maps a stored option value back to its button. Null or an unknown value leaves every button
     * unselected, so next stays disabled.
     */
    public final void restoreSelection(String savedValue) {

        if(savedValue == null) return;

        if(savedValue.equals(SelectionQuestion.CONNECTION_TYPE.VIDEO.getValue()))
            highlightSelection(videoButton);

        if(savedValue.equals(SelectionQuestion.CONNECTION_TYPE.CHAT.getValue()))
            highlightSelection(chatButton);

        if(savedValue.equals(SelectionQuestion.CONNECTION_TYPE.PHONE.getValue()))
            highlightSelection(phoneButton);
    }

    /**
     * Reads the choice from the buttons' selected flags, checking video, then chat, then phone.
     * Returns null when none is selected.
     */
    public final String getSelectedConnectionType() {

        if(videoButton.isSelected()) return SelectionQuestion.CONNECTION_TYPE.VIDEO.getValue();
        if(chatButton.isSelected()) return SelectionQuestion.CONNECTION_TYPE.CHAT.getValue();
        if(phoneButton.isSelected()) return SelectionQuestion.CONNECTION_TYPE.PHONE.getValue();

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_connection_type, container, false);

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        // Any status other than an open type-2 question makes the host handle the screen and
        // returns the bare layout. The view fields then stay null, and onSaveInstanceState checks
        // for that.
        if(status == null ||
            !status.status.equals("open") ||
            !status.question.type.equals(2)) {
            host.onSurveyUnavailable();
            return view;
        }

        // Type-2 answers are read as SelectionAnswer; null means there is no earlier answer to
        // restore.
        SelectionAnswer answer = (SelectionAnswer) status.answer;

        titleView = (TextView) view.findViewById(R.id.fragment_survey_connection_type_title);
        videoButton = (FloatingActionButton) view.findViewById(R.id.fragment_survey_connection_type_video);
        chatButton = (FloatingActionButton) view.findViewById(R.id.fragment_survey_connection_type_chat);
        phoneButton = (FloatingActionButton) view.findViewById(R.id.fragment_survey_connection_type_phone);
        nextButton = (Button) view.findViewById(R.id.fragment_survey_connection_type_next);

        videoButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        phoneButton.setOnClickListener(clickListener);
        // Disabled until highlightSelection runs, so next cannot fire before a button is chosen.
        nextButton.setEnabled(false);
        // The listener holds this status object and takes the question id from it when clicked.
        nextButton.setOnClickListener(new ConnectionTypeNextListener(this, status));

        titleView.setText(((SelectionQuestion)status.question).question.question);

        // A bundle from recreation takes priority over the stored answer, so a choice made before
        // rotation but not yet submitted is kept.
        if(savedInstanceState != null)
            restoreSelection(savedInstanceState.getString("state_selected_id"));

        else if(answer != null)
            restoreSelection(answer.answer.id);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // videoButton is null when onCreateView returned early, so nothing is saved then. With no
        // button selected, a null string is stored.
        if(videoButton != null)
            outState.putString("state_selected_id", getSelectedConnectionType());
    }

    /**
     * Gives the button equal to view its accent tint and white icon and marks it selected. The
     * other buttons are reset to white with the plain icon, so at most one stays selected.
     */
    public final void highlightSelection(View view) {

        if(videoButton.equals(view)) {
            videoButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.survey_connection_type_video_color)));
            videoButton.setImageResource(R.drawable.survey_video_white);
            videoButton.setSelected(true);
        }

        else {
            videoButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.white)));
            videoButton.setImageResource(R.drawable.survey_video);
            videoButton.setSelected(false);
        }

        if(chatButton.equals(view)) {
            chatButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.survey_connection_type_chat_color)));
            chatButton.setImageResource(R.drawable.survey_text_white);
            chatButton.setSelected(true);
        }

        else {
            chatButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chatButton.setImageResource(R.drawable.survey_text);
            chatButton.setSelected(false);
        }

        if(phoneButton.equals(view)) {
            phoneButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.survey_connection_type_phone_color)));
            phoneButton.setImageResource(R.drawable.survey_tel_white);
            phoneButton.setSelected(true);
        }

        else {
            phoneButton.setBackgroundTintList(
                    ColorStateList.valueOf(getResources().getColor(R.color.white)));
            phoneButton.setImageResource(R.drawable.survey_tel);
            phoneButton.setSelected(false);
        }

        // Every call enables next; nothing in this class disables it again while this view lives.
        nextButton.setEnabled(true);
    }
}
