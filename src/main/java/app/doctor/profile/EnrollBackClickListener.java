/*
 * Handles the enroll screen's back click: it pops the top fragment back-stack entry if there is
 * one, otherwise finishes the activity, and in both cases then calls AgeFormatter.hideKeyboard.
 */
package app.doctor.profile;

import android.view.View;

import app.util.AgeFormatter;

import ru.valvator.doctor.ui.doctor.EnrollActivity;

public class EnrollBackClickListener implements View.OnClickListener {

    public final EnrollActivity activity;

    public EnrollBackClickListener(EnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
        AgeFormatter.hideKeyboard(activity);
    }
}
