/*
 * Confirmation dialog for ending the survey: an AlertDialog built around a custom layout with yes
 * and no buttons. No simply dismisses. Yes calls onEndSurveyConfirmed on the attached activity and
 * then dismisses.
 */
package app.chat.survey.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.valvator.meltetra.R;

public class EndSurveyDialog extends DialogFragment {

    public static final String TAG = EndSurveyDialog.class.getName();

    public EndSurveyListener host;

    public interface EndSurveyListener {

        void onEndSurveyConfirmed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity must implement EndSurveyListener or attach fails with ClassCastException.
        // Unlike BaseSurveyFragment, host is not cleared on detach.
        host = (EndSurveyListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies its own container once
        // setView is called.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_end_survey, null);

        view.findViewById(R.id.dialog_end_survey_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_end_survey_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onEndSurveyConfirmed();
                dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
