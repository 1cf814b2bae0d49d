/*
 * Copies the app bar's collapse state into RefillFragment.appBarScrolled. It is true whenever the
 * bar is offset from fully expanded, and false at offset zero.
 */
package app.account.fragments;

import com.google.android.material.appbar.AppBarLayout;

public class RefillAppBarListener implements AppBarLayout.OnOffsetChangedListener {
    public final RefillFragment fragment;

    public RefillAppBarListener(RefillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        fragment.appBarScrolled = verticalOffset != 0;
    }
}
