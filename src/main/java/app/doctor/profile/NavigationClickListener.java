/*
 * Holds the profile fragment and looks up its activity only when the click happens.
 */
package app.doctor.profile;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * The toolbar's back arrow: hands the click to the hosting activity's back handling.
 */
public class NavigationClickListener implements View.OnClickListener {

    public final DoctorProfileFragment owner;

    public NavigationClickListener(DoctorProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = owner.getActivity();
        // getActivity() returns null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
