/*
 * Rebuilds the history list when the user selects a tab whose category differs from the last one
 * seen, and remembers that category in selectedTab. Unselect and reselect events do nothing.
 */
package app.history;

import com.google.android.material.tabs.TabLayout;

public class HistoryTabListener implements TabLayout.OnTabSelectedListener {

    public final HistoryFragment fragment;
    public HistoryFragment.ConsultationTab selectedTab;

    public HistoryTabListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Enum tags are compared by identity; the first selection always rebuilds, because
        // selectedTab starts out null.
        if (selectedTab != tab.getTag()) {
            selectedTab = (HistoryFragment.ConsultationTab) tab.getTag();
            fragment.updateList();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
