/*
 * Base for survey step fragments: while attached, it holds the hosting activity as a SurveyHost so
 * subclasses and their listeners can call it.
 */
package app.chat.survey.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseSurveyFragment extends Fragment {

    public SurveyHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the activity does not implement SurveyHost.
        host = (SurveyHost) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }
}
