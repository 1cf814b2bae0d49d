/*
 * Click listener that tells the SupportFragment's host listener to close; the fragment must be
 * attached so its listener is set.
 */
package app.support;

import android.view.View;

public class SupportFragmentCloseListener implements View.OnClickListener {
    public final SupportFragment fragment;

    public SupportFragmentCloseListener(SupportFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(View view) {
        fragment.listener.onCloseRequested();
    }
}
