/*
 * Forwards a click on the finish screen's next button to the fragment's host as onFinishRequested.
 */
package app.chat.survey.ui;

import android.view.View;

public class FinishClickListener implements View.OnClickListener {

    public final SurveyFinishFragment fragment;

    public FinishClickListener(SurveyFinishFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        fragment.host.onFinishRequested();
    }
}
