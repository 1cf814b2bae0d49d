/*
 * Keeps a ProgramStoreItemFragment in step with its TabLayout. Selecting a tab stores that tab's
 * StoreProgramItem tag as the selection, then asks the fragment to restyle its tabs and rebind the
 * item details.
 */
package app.ui.program.listeners;

import com.google.android.material.tabs.TabLayout;

import ru.valvator.doctor.ui.user.program.programstore.ProgramStoreItemFragment;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;

public class StoreItemTabListener implements TabLayout.OnTabSelectedListener {

    public final ProgramStoreItemFragment fragment;

    public StoreItemTabListener(ProgramStoreItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each tab's tag must be a StoreProgramItem or null, or this cast throws
        // ClassCastException. It is assigned before the two calls, so any read of selectedItem
        // inside them sees the new tab's item.
        fragment.selectedItem = (StoreProgramItem) tab.getTag();
        fragment.updateTabStyles();
        fragment.bindItemDetails();
    }

    /**
     * Reselecting a tab does nothing, so tapping the current tab again does not rebind its
     * details.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
}
