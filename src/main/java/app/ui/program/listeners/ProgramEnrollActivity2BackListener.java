/*
 * Back-click handler for one ProgramEnrollActivity_2, held in a final field; unlike the other back
 * listeners, it does not hide the keyboard first.
 */
package app.ui.program.listeners;

import android.view.View;

import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollActivity_2;

public class ProgramEnrollActivity2BackListener implements View.OnClickListener {

    public final ProgramEnrollActivity_2 activity;

    public ProgramEnrollActivity2BackListener(ProgramEnrollActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pops one getSupportFragmentManager() entry while getSupportFragmentManager().getBackStackEntryCount() is non-zero; only an empty count finishes the
        // activity.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // popBackStack only queues the pop, so the entry count stays unchanged until the
            // fragment manager runs it after this click returns.
            this.activity.getSupportFragmentManager().popBackStack();
        }
        else {
            this.activity.finish();
        }
    }
}
