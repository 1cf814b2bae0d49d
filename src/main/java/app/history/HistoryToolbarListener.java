/*
 * Handles the history toolbar menu: the support item goes to the host's openSupport and the click
 * is reported as consumed, while any other item returns false.
 */
package app.history;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.valvator.meltetra.R;

public class HistoryToolbarListener implements Toolbar.OnMenuItemClickListener {

    public final HistoryFragment fragment;

    public HistoryToolbarListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_user_support) {
            fragment.listener.openSupport();
            return true;
        }
        return false;
    }
}
