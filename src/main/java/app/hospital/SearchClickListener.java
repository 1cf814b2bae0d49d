/*
 * Sends a tap on the hospital search button to the host through onSearchClick, reading the
 * fragment's listener at click time.
 */
package app.hospital;

import android.view.View;

public class SearchClickListener implements View.OnClickListener {

    public final HospitalInfoFragment fragment;

    public SearchClickListener(HospitalInfoFragment hospitalInfoFragment) {
        this.fragment = hospitalInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onSearchClick();
    }
}
