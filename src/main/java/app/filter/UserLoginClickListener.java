package app.filter;

import android.view.View;

import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.user.UserActivity;

/**
 * Drawer item that opens login or registration and then closes the drawers.
 */
public class UserLoginClickListener implements View.OnClickListener {
    public final UserActivity activity;

    public UserLoginClickListener(UserActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        LoginOrRegisterActivity.start(activity);
        activity.drawerLayout.closeDrawers();
    }
}
