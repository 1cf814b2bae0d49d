package app.filter;

import android.view.View;

import app.account.fragments.ProfileFragment;

import ru.valvator.doctor.ui.user.UserActivity;

/**
 * Drawer item that closes the drawers and then shows ProfileFragment through the activity's
 * navigator.
 */
public class UserLogoutClickListener implements View.OnClickListener {
    public final UserActivity activity;

    public UserLogoutClickListener(UserActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawers();
        activity.fragmentNavigator.replace(new ProfileFragment(), ProfileFragment.TAG);
    }
}
