/*
 * Updates the program pager after a login change by copying AppState.logged into the adapter's
 * multiPage flag and notifying the pager.
 */
package app.ui.programcode;

import app.doctor.data.AppState;

public class ProgramPagerRefreshTask implements Runnable {

    public final ProgramParentFragment parent;

    public ProgramPagerRefreshTask(ProgramParentFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        final ProgramParentFragment.ProgramPagerAdapter adapter = (ProgramParentFragment.ProgramPagerAdapter) parent.viewPager.getAdapter();
        adapter.multiPage = AppState.getInstance().logged;
        adapter.notifyDataSetChanged();

        // When logged out the adapter counts one page, so the pager returns to page 0, the store.
        if (!AppState.getInstance().logged) {
            parent.viewPager.setCurrentItem(0);
        }

    }
}
