/*
 * Opens the program-code dialog when the add-program menu item is tapped, using the support
 * fragment manager of the given fragment's activity.
 */
package app.ui.programcode;

import android.view.MenuItem;

public class ProgramCodeMenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final ProgramParentFragment fragment;

    public ProgramCodeMenuClickListener(ProgramParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        final GetParamsByCodeDialogFragment dialog = new GetParamsByCodeDialogFragment();
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "GetParamsByCodeDialogFragment");

        // Returning false leaves the click unconsumed, so the menu's usual item handling may still
        // run.
        return false;

    }
}
