/*
 * Back action for the license screen: pops the top back-stack entry of the activity's support
 * fragment manager, or finishes the activity when the back stack is empty.
 */
package app.license.listeners;

import android.view.View;

import ru.valvator.doctor.ui.license.LicenseActivity;

public class LicenseBackClickListener
        implements View.OnClickListener {

    public final LicenseActivity activity;

    public LicenseBackClickListener(final LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
