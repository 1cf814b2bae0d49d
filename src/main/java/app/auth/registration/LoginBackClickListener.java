package app.auth.registration;

import android.view.View;

import app.util.AgeFormatter;

import ru.valvator.doctor.ui.login.LoginActivity;

/**
 * Back button for the login screen: calls AgeFormatter.hideKeyboard on the activity first, then pops one back-stack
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
    AgeFormatter.hideKeyboard(activity);
    if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
      activity.getSupportFragmentManager().popBackStack();
    } else {
      activity.finish();
    }
  }
}
