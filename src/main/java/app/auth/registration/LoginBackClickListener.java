package app.auth.registration;

import android.view.View;

import b.w.y;

import ru.valvator.doctor.ui.login.LoginActivity;

/**
 * Back button for the login screen: calls y.b on the activity first, then pops one back-stack
 * entry or closes the activity when none exist.
 */
public class LoginBackClickListener
    implements View.OnClickListener {

  public final LoginActivity activity;

  public LoginBackClickListener(final LoginActivity activity) {
      this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    y.b(activity);
    if (activity.W0().b() != 0) {
      activity.W0().d();
    } else {
      activity.finish();
    }
  }
}
