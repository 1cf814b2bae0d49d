/*
 * Back-click handler bound to a single ProgramStoreItemActivity, which it keeps in a final field
 * and uses both for hiding the keyboard and for handling the back stack.
 */
package app.ui.program.listeners;

import android.view.View;

import app.util.AgeFormatter;

import ru.valvator.doctor.ui.user.program.programstore.ProgramStoreItemActivity;

public class StoreItemBackListener implements View.OnClickListener {

    public final ProgramStoreItemActivity activity;

    public StoreItemBackListener(ProgramStoreItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs AgeFormatter.hideKeyboard before deciding, then pops one getSupportFragmentManager() entry or finishes the activity when none
        // remain.
        AgeFormatter.hideKeyboard(this.activity);
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // The pop is queued rather than immediate, so getBackStackEntryCount() drops only
            // after this click handler returns.
            activity.getSupportFragmentManager().popBackStack();
        }
        else {
            activity.finish();
        }
    }
}
