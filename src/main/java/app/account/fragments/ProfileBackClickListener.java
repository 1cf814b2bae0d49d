/*
 * Back handler for the profile activity: with an empty fragment back stack it finishes the
 * activity, otherwise it pops one fragment. In both cases it then calls AgeFormatter.hideKeyboard.
 */
package app.account.fragments;

import android.view.View;

import app.util.AgeFormatter;
import ru.valvator.doctor.ui.profile.ProfileActivity;

public class ProfileBackClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public ProfileBackClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            activity.getSupportFragmentManager().popBackStack();
        }
        AgeFormatter.hideKeyboard(activity);
    }
}
