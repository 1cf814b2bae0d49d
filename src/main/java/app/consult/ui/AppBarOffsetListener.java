/*
 * Copies each app bar offset change into the fragment's appBarExpanded flag: any nonzero offset
 * sets it true, and an offset of zero sets it false.
 */
package app.consult.ui;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final DashboardFragment fragment;

    public AppBarOffsetListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        fragment.appBarExpanded = offset != 0;
    }
}
