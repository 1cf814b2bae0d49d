/*
 * Sends a toolbar navigation click from the hospital info screen to its host through onBackClick,
 * reading the fragment's listener at click time.
 */
package app.hospital;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final HospitalInfoFragment fragment;

    public BackClickListener(HospitalInfoFragment hospitalInfoFragment) {
        this.fragment = hospitalInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onBackClick();
    }
}
