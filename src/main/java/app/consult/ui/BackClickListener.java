package app.consult.ui;

import android.view.View;

import ru.valvator.doctor.ui.user.doctors.FastConsultActivity;

/**
 * Back navigation for the fast consult screen: pops one fragment while the back stack has entries,
 * else closes the activity.
 */
public class BackClickListener implements View.OnClickListener {
    public final FastConsultActivity activity;

    public BackClickListener(FastConsultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // pop the back stack if it has entries, else close the activity
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
