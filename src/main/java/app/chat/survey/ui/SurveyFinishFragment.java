/*
 * Final survey screen. It shows one of two texts depending on the current consult request, and its
 * next button calls the attached activity's onFinishRequested through FinishClickListener.
 */
package app.chat.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.doctor.data.AppState;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.meltetra.R;

/**
 * Extends Fragment directly rather than BaseSurveyFragment, so its host is a SurveyFinishHost, not
 * a SurveyHost.
 */
public class SurveyFinishFragment extends Fragment {

    public static final String TAG = SurveyFinishFragment.class.getName();
    public TextView textView;
    public Button nextButton;
    public SurveyFinishHost host;

    public interface SurveyFinishHost {
        void onFinishRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity must implement SurveyFinishHost; host is never cleared in this class.
        host = (SurveyFinishHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_finish, container, false);
        textView = (TextView) view.findViewById(R.id.fragment_survey_finish_text);

        ConsultRequest consultRequest = AppState.getInstance().consultState.currentRequest;
        // Service type "2" selects the alternative text; a null request or any other type gets the
        // default text.
        if(consultRequest != null && consultRequest.idServiceType.equals("2"))
            textView.setText(R.string.fragment_survey_finish_text_chosen);
        else textView.setText(R.string.fragment_survey_finish_text);

        nextButton = (Button) view.findViewById(R.id.fragment_survey_finish_next);
        nextButton.setOnClickListener(new FinishClickListener(this));

        return view;
    }
}
