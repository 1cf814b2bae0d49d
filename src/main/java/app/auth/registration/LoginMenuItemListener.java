/*
 * Menu item handler that opens support through LoginActivity.openSupport for whatever item was
 * tapped, returning true to mark the click as handled.
 */
package app.auth.registration;

import android.view.MenuItem;

import ru.valvator.doctor.ui.login.LoginActivity;

public class LoginMenuItemListener
        implements MenuItem.OnMenuItemClickListener {

    public final LoginActivity activity;

    public LoginMenuItemListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        LoginActivity.openSupport(activity);
        return true;
    }
}
