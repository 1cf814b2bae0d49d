/*
 * Start screen that waits for app state and server replies, then hands off to SplashActivity or
 * UserActivity. onStart either redirects at once, when AppState has both pendingLoad and
 * isUpdating set, or requests the working version. It then publishes itself in the static
 * StartReceiver.currentActivity and registers every StartReceiver entry with
 * LocalBroadcastManager. A working-version success with pendingLoad set starts the short-info and
 * project-info loads, and a short-info reply leads to redirectIfReady. Failures swap StartFragment
 * for StartErrorFragment. onStop unregisters the receivers only while this instance is still the
 * current one.
 */
package ru.valvator.doctor.ui.start;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.start.StartFragment;
import app.format.LocaleDates;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

public class StartActivity extends BaseActivity {

  /**
   * Built with this activity as context; GET_WORKING_VERSION reaches it through currentActivity,
   * so it must be public.
   */
  public final ApiRequests api = new ApiRequests(this);

  /**
   * Each constant pairs a receiver with its local-broadcast action, so onStart and unregisterAll
   * can loop over values() instead of handling three receivers one by one.
   */
  public enum StartReceiver {
    SHORT_INFO(new ActionReceiver() {
      @Override
      public void handleFailure(Context context, Intent intent) {
        showErrorFragment(currentActivity);
      }

      @Override
      public void handleNotOk(Context context, Intent intent) {
        // A not-ok reply flagged as a relogin attempt is ignored; any other not-ok reply is
        // treated like success and a redirect is attempted.
        if (!intent.getBooleanExtra("is_try_to_relogin", false)) {
          redirectWhenReady(currentActivity);
        }
      }

      @Override
      public void handleSuccess(Context context, Intent intent) {
        redirectWhenReady(currentActivity);
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.base_user_info")),
    LOGIN(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Unlike the other entries, this receiver does not use currentActivity: it builds a fresh
        // ApiRequests on the receiving context and asks for short info in mode_if_logged.
        Bundle params = new Bundle();
        params.putString("mode", "mode_if_logged");
        new ApiRequests(context).sendRequest("/mobile/user/short_info/", params);
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login")),
    GET_WORKING_VERSION(new ActionReceiver() {
      @Override
      public void handleFailure(Context context, Intent intent) {
        showErrorFragment(currentActivity);
      }

      @Override
      public void handleSuccess(Context context, Intent intent) {
        // The follow-up loads start only while pendingLoad is set; otherwise this success does
        // nothing and no redirect comes from here.
        if (AppState.getInstance().pendingLoad) {
          currentActivity.api.loadShortInfoIfLogged();
          currentActivity.api.loadProjectInfo();
        }
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_working_version"));

    /**
     * Holds the activity between its onStart and onStop; the receivers dereference it, and onStart
     * sets it before registering them.
     */
    @SuppressLint("StaticFieldLeak")
    public static StartActivity currentActivity;
    public final BroadcastReceiver receiver;
    public final IntentFilter filter;

    StartReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      this.receiver = receiver;
      this.filter = filter;
    }

    /**
     * The LocalBroadcastManager is looked up through currentActivity, so this must run while it is
     * non-null; the field is cleared only after every receiver is removed.
     */
    public static void unregisterAll() {
      for (StartReceiver startReceiver : StartReceiver.values()) {
        LocalBroadcastManager.getInstance(StartReceiver.currentActivity).unregisterReceiver(startReceiver.receiver);
      }
      StartReceiver.currentActivity = null;
    }
  }

  public static void showErrorFragment(StartActivity startActivity) {
    // Replaces only when the container holds a StartFragment, so repeated failures do not stack
    // error fragments. commitAllowingStateLoss lets a broadcast that arrives after state saving
    // still swap the fragment instead of throwing.
    if (startActivity.getSupportFragmentManager().findFragmentById(R.id.start_fragment_container) instanceof StartFragment) {
      FragmentTransaction transaction = startActivity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.start_fragment_container, new StartErrorFragment(), StartErrorFragment.TAG);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Static bridge so the enum receivers, which hold only a StartActivity reference, can reach the
   * instance method.
   */
  public static void redirectWhenReady(StartActivity startActivity) {
    startActivity.redirectIfReady();
  }

  public final void redirectIfReady() {
    boolean pendingLoad = AppState.getInstance().pendingLoad;
    boolean isUpdating = AppState.getInstance().isUpdating;
    // Both flags must be true; if either is false nothing happens and the current fragment stays.
    if (pendingLoad && isUpdating) {
      openStartScreen();
    }
  }

  /**
   * Both branches finish this activity. A nonzero extra_launch_mode reuses the original intent,
   * extras included, retargeted to UserActivity; for example, launch mode 2 reaches UserActivity
   * still carrying extra_launch_mode=2. Mode 0 opens a fresh SplashActivity in a new task.
   */
  public final void openStartScreen() {
    boolean started = false;

    int launchMode = getIntent().getIntExtra("extra_launch_mode", 0);
    if (launchMode != 0) {
      Intent intent = getIntent();
      intent.setClass(this, UserActivity.class);
      startActivity(intent);
      finish();
      started = true;
    }

    if (!started) {
      Intent intent = new Intent(this, SplashActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The stored locale applies only to the MELTETRA and IMEDICUS brands. Code 5 selects "kk" and 1
    // selects "ru". Any other value, including the default -1, leaves the locale unchanged.
    if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
      ApiRequests api = new ApiRequests(this);
      int locale = getSharedPreferences("user_preferences", MODE_PRIVATE).getInt("locale", -1);
      if (5 == locale) {
        api.changeLocale("kk");
      } else if (1 == locale) {
        api.changeLocale("ru");
      }
    }

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        String s = (value != null) ? value.toString() : null;
      }
    }

    // A nonzero launch mode keeps even a non-root instance alive, so that openStartScreen can
    // later forward its intent.
    int launchMode = getIntent().getIntExtra("extra_launch_mode", 0);
    if (!isTaskRoot() && launchMode == 0) {
      // Extra instance on top of an existing task without a launch mode: just close it
      finish();
      return;
    }

    // Using the same value as flags and mask sets exactly these two bits and leaves the other
    // window flags untouched.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
    );
    setContentView(R.layout.activity_start);

    // After recreation, the fragment manager restores StartFragment itself, so adding it again
    // would put a second one in the container.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.start_fragment_container, new StartFragment(), StartFragment.TAG);
      transaction.commit();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        String s = (value != null) ? value.toString() : null;
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (AppState.getInstance().pendingLoad && AppState.getInstance().isUpdating) {
      openStartScreen();
    } else {
      api.sendRequest("/mobile/get_working_version/", (Bundle) null);
    }
    // If another instance is still registered, its receivers are removed first, so each receiver
    // is registered once and points at this instance.
    if (StartReceiver.currentActivity != null) {
      StartReceiver.unregisterAll();
    }
    StartReceiver.currentActivity = this;
    for (StartReceiver startReceiver : StartReceiver.values()) {
      LocalBroadcastManager.getInstance(StartReceiver.currentActivity).registerReceiver(startReceiver.receiver, startReceiver.filter);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // A newer instance's onStart may already have taken over the receivers; unregistering then
    // would cut that instance off.
    if (StartReceiver.currentActivity == this) {
      StartReceiver.unregisterAll();
    }
  }
}
