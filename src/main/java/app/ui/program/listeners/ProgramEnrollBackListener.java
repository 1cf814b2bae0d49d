package app.ui.program.listeners;

import android.view.View;

import app.util.AgeFormatter;

import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollActivity;

/**
 * Back handler that runs AgeFormatter.hideKeyboard on the activity first, then pops one getSupportFragmentManager() entry or finishes when
 * getSupportFragmentManager().getBackStackEntryCount() reports zero.
 */
public class ProgramEnrollBackListener implements View.OnClickListener {

    public final ProgramEnrollActivity activity;

    public ProgramEnrollBackListener(ProgramEnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AgeFormatter.hideKeyboard(this.activity);
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        }
        else {
            activity.finish();
        }
    }
}
