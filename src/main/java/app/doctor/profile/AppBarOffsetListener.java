/*
 * Flips the profile fragment's skipIconTint flag as the app bar collapses past a threshold, and
 * restyles the toolbar icons only when the flag flips.
 */
package app.doctor.profile;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final DoctorProfileFragment fragment;
    public final int threshold;

    public AppBarOffsetListener(DoctorProfileFragment fragment, int threshold) {
        this.fragment = fragment;
        this.threshold = threshold;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // With a height of 600 and a threshold of 100, the flag turns true once |offset| exceeds
        // 400 and false once it falls below 400; an offset of exactly 400 changes nothing.
        if (fragment.skipIconTint && appBarLayout.getHeight() > (2* threshold) + Math.abs(offset)) {
            fragment.skipIconTint = false;
            DoctorProfileFragment.updateToolbarIcons(fragment, false);
        } else if (!fragment.skipIconTint && appBarLayout.getHeight() < (2* threshold) + Math.abs(offset)) {
            fragment.skipIconTint = true;
            DoctorProfileFragment.updateToolbarIcons(fragment, true);
        }
    }
}
