package app.filter;

import android.view.View;

import app.account.fragments.ProfileFragment;

import ru.valvator.doctor.ui.user.UserActivity;

/**
 * Drawer item that calls b() on the drawer and then shows ProfileFragment through the activity's
 * navigator.
 */
public class UserLogoutClickListener implements View.OnClickListener {
    public final UserActivity activity;

    public UserLogoutClickListener(UserActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        activity.drawerLayout.b();
        activity.fragmentNavigator.a(new ProfileFragment(), ProfileFragment.TAG);
    }
}
