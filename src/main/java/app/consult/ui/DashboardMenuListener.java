/*
 * Routes dashboard toolbar menu clicks to the fragment's host listener, which opens the promo or
 * support screen.
 */
package app.consult.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.valvator.meltetra.R;

public class DashboardMenuListener implements Toolbar.OnMenuItemClickListener {
    public final DashboardFragment fragment;

    public DashboardMenuListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_user_promo:
                // fragment.listener is set in onAttach and cleared in onDetach, so a click must
                // arrive while the fragment is attached.
                fragment.listener.openPromo();
                break;
            case R.id.menu_user_support:
                fragment.listener.openSupport();
                break;
            default:
                // Item ids not listed here return false, reporting the click as not handled.
                result = false;
                break;
        }

        return result;
    }
}
