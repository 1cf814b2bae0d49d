/*
 * Runs the phone login flow in one fragment container that switches between phone entry, SMS code,
 * password and support screens. Fragment callbacks save the phone and country, then call the
 * ApiRequests presenter. Local broadcasts on five filters are routed by the ReceiverAction enum to
 * whichever fragment is showing, or on to the user screen. The enum holds the started activity in
 * a static field: onStart registers every receiver against it and onStop removes them, so only one
 * started instance gets results. Back and Up pop the fragment back stack first and leave the
 * activity once it is empty.
 */
package ru.valvator.doctor.ui.loginsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.auth.ui.AuthCallbacks;
import app.auth.ui.EnterPasswordFragment;
import app.auth.ui.LoginOrRegisterFragment;
import app.auth.ui.PinCodeFragment;
import app.auth.ui.SmsButtonVisibility;
import app.auth.ui.SupportMessengersFragment;
import app.data.ApiRequests;
import app.format.LocaleDates;
import app.net.ActionReceiver;
import app.util.AgeFormatter;

import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.policy.PolicyActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

public class LoginOrRegisterActivity extends BaseActivity implements PickerListener, LoginOrRegisterFragment.LoginOrRegisterListener, AuthCallbacks {

    public Toolbar toolbar;

    // Local broadcast receivers bound to the currently started activity.
    public enum ReceiverAction {
        /**
         * On success, if the code screen is already showing, only its resend state is refreshed,
         * which covers a repeated send. Otherwise it opens the code screen with the phone and
         * country saved by onNextClicked.
         */
        SEND_LOGIN_SMS_SUCCESSFUL(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                final Fragment fragment = getLoginFragment(ReceiverAction.activity);
                if (fragment instanceof PinCodeFragment) {
                    ((PinCodeFragment) fragment).refreshResendState();
                } else {
                    ReceiverAction.activity.navigator.showSmsCodeFragment(ReceiverAction.activity.phone, ReceiverAction.activity.countryId);
                }
            }

            // Runs before the base class handles the intent, so the phone screen's inputs are
            // re-enabled whatever branch follows.
            @Override
            public void onReceive(Context context, Intent intent) {
                final Fragment fragment = getLoginFragment(ReceiverAction.activity);
                if (fragment instanceof LoginOrRegisterFragment) {
                    ((LoginOrRegisterFragment) fragment).setInputsEnabled(true);
                }
                super.onReceive(context, intent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.send_login_sms")),

        LOGIN_BY_SMS(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // A launch through startAsOverlay just finishes and returns to the caller without
                // opening the user screen.
                if (ReceiverAction.activity.getIntent().getBooleanExtra("is_overlay", false)) {
                    ReceiverAction.activity.finish();
                } else {
                    // New users go through the presenter's post-register check; known users go
                    // straight to the user screen.
                    if (intent.getBooleanExtra("login_by_sms_new_user", false)) {
                        ReceiverAction.activity.presenter.requestNeedActionAfterRegister();
                    } else {
                        finishToUser(ReceiverAction.activity);
                    }
                }
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                final Fragment fragment = getLoginFragment(ReceiverAction.activity);
                // The error is shown only while the code screen is still current; on any other
                // screen it is dropped.
                if (fragment instanceof PinCodeFragment) {
                    final String message = intent.getStringExtra("error_message");
                    ((PinCodeFragment) fragment).showWrongCode(message);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login_by_sms")),

        LOGIN_BY_PASSWORD(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                finishToUser(ReceiverAction.activity);
            }
            
            @Override
            public void handleNotOk(Context context, Intent intent) {
                final Fragment fragment = getLoginFragment(ReceiverAction.activity);
                // Re-enables the password field and button so the user can try again; on any other
                // screen nothing changes.
                if (fragment instanceof EnterPasswordFragment) {
                    final EnterPasswordFragment passwordFragment = (EnterPasswordFragment) fragment;
                    passwordFragment.passwordField.setEnabled(true);
                    passwordFragment.loginPasswordButton.setEnabled(true);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login_by_password")),

        ATTACH_POLICY(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                final boolean needPolicy = intent.getBooleanExtra("need_attach_policy", false);
                final boolean needEmail = intent.getBooleanExtra("need_attach_email", false);
                // PolicyActivity starts only when at least one attachment is needed; with both
                // extras absent or false nothing extra opens.
                if (needPolicy || needEmail) {
                    PolicyActivity.start(ReceiverAction.activity, needPolicy, needEmail);
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Opens the user screen and finishes this one before the base class handles the
                // intent. If that handling reaches handleSuccess, PolicyActivity is started after
                // UserActivity and so sits above it.
                finishToUser(ReceiverAction.activity);
                super.onReceive(context, intent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.need_attach_policy")),

        /**
         * Only the failure paths act. An error, a not-ok result, or success with the flag false
         * (or missing) all re-enable the phone inputs; success with the flag true leaves them as
         * they are.
         */
        IS_BEELINE(new ActionReceiver() {
            @Override
            public void handleFailure(Context context, Intent intent) {
                final Fragment fragment = getLoginFragment(ReceiverAction.activity);
                if (fragment instanceof LoginOrRegisterFragment) {
                    ((LoginOrRegisterFragment) fragment).setInputsEnabled(true);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                final boolean isBeeline = intent.getBooleanExtra("extra_is_beeline", false);
                if(!isBeeline) {
                    handleFailure(context, intent);
                }
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                handleFailure(context, intent);
            }

        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.is_beeline"));

        /**
         * The enum constants are static and cannot hold an instance, so the receivers read the
         * current activity from here. It is null while no instance is started.
         */
        @SuppressLint("StaticFieldLeak")
        public static LoginOrRegisterActivity activity;
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;
        ReceiverAction(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Acts only when the given activity is the registered one, so a late onStop from an older
         * instance cannot remove a newer instance's receivers. A null argument does nothing.
         */
        public static void unregister(LoginOrRegisterActivity activity) {
            if (ReceiverAction.activity != null && ReceiverAction.activity.equals(activity)) {
                for (ReceiverAction action : ReceiverAction.values()) {
                    LocalBroadcastManager.getInstance(ReceiverAction.activity).unregisterReceiver(action.receiver);
                }
                ReceiverAction.activity = null;
            }
        }
    }

    public final FragmentNavigator navigator = new FragmentNavigator();
    public final ApiRequests presenter = new ApiRequests(this);

    /**
     * Empty until onNextClicked stores them. They are read when the password or code screen opens
     * and by the send-SMS receiver.
     */
    public String phone = "";
    public String countryId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_or_register);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment and its back stack.
        if (savedInstanceState == null) {
            navigator.showSmsSentFragment();
        }
        // While the soft keyboard is visible, the SMS button is hidden on any current fragment
        // that implements SmsButtonVisibility.
        AgeFormatter.attachKeyboardListener(this, isVisible -> {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
            if (fragment instanceof SmsButtonVisibility) {
                ((SmsButtonVisibility) fragment).setSmsButtonHidden(isVisible);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back: it pops one screen if any is stacked, otherwise it leaves the
        // activity.
        if (navigator.popBackStack()) {
            return true;
        }
        returnToSplash();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!navigator.popBackStack()) {
            returnToSplash();
            finish();
        }
    }

    public final void returnToSplash() {
        final Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing flag count as false, so the splash screen is reopened only
        // for launches that set it.
        boolean launchFromSplash = (bundle != null) && bundle.getBoolean("launch_from_splash", false);
        if (launchFromSplash) {
            final Intent splash = new Intent(this, SplashActivity.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);
        }
    }

    @Override
    public void onStart() {
        // Removes the previous instance's receivers before taking over, so no receiver stays
        // registered to two activities.
        ReceiverAction.unregister(ReceiverAction.activity);
        ReceiverAction.activity = this;
        for (ReceiverAction action : ReceiverAction.values()) {
            LocalBroadcastManager.getInstance(ReceiverAction.activity).registerReceiver(action.receiver, action.filter);
        }
        // Runs on every start, not only on creation.
        presenter.loadFlagsAndCountries();
        super.onStart();
    }

    @Override
    public void onStop() {
        ReceiverAction.unregister(this);
        super.onStop();
    }

    public static void finishToUser(LoginOrRegisterActivity activity) {
        activity.openUserActivity();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
    }

    public static void startAsOverlay(Context context) {
        Intent intent = new Intent(context, LoginOrRegisterActivity.class);
        intent.putExtra("is_overlay", true);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, LoginOrRegisterActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void onIndexPicked(int current) {
        setTitle(current);
    }

    @Override
    public void onValuePicked(String value) {
        setTitle(value);
    }

    @Override
    public void onNextClicked(String phone, String countryId) {
        // Saved before the request so later screens and the send-SMS receiver can reuse them.
        this.phone = phone;
        this.countryId = countryId;
        presenter.sendSmsCode(phone, countryId, false, -1);
    }

    @Override
    public void onCodeEntered(String phone, String countryId, String code, int smsBeepState) {
        presenter.phoneLogin(phone, countryId, code);
    }

    @Override
    public void onPasswordAccessRequested() {
        navigator.showPasswordFragment(phone, countryId);
    }

    @Override
    public void onSmsCodeRequested() {
        navigator.showSmsCodeFragment(phone, countryId);
    }

    @Override
    public void onSupportRequested() {
        navigator.showSupportFragment();
    }

    @Override
    public void onServiceTermsClicked() {
        // The about-variant of the license screen is opened only when the brand tag check passes.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            LicenseActivity.startWithAbout(this);
        } else {
            LicenseActivity.start(this);
        }
    }

    /**
     * Returns null when the container is empty; the receivers' instanceof checks treat null as no
     * match.
     */
    public static Fragment getLoginFragment(LoginOrRegisterActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    public final void openUserActivity() {
        final Intent intent = new Intent(this, UserActivity.class);
        // Finishing after the start keeps Back on the user screen from returning to login.
        intent.putExtra("extra_is_login_right_now", true);
        startActivity(intent);
        finish();
    }

    /**
     * An inner class so it can reach the activity's fragment manager; each show method builds a
     * fresh fragment and passes it to replaceFragment.
     */
    public class FragmentNavigator {

        public void showSmsSentFragment() {
            replaceFragment(new LoginOrRegisterFragment(), LoginOrRegisterFragment.TAG);
        }

        public void showSmsCodeFragment(String phone, String countryId) {
            final Fragment fragment = new PinCodeFragment();
            final Bundle args = new Bundle();
            args.putString("phone", phone);
            args.putString("country_id", countryId);
            fragment.setArguments(args);
            replaceFragment(fragment, PinCodeFragment.TAG);
        }

        public void showPasswordFragment(String phone, String countryId) {
            final Fragment fragment = new EnterPasswordFragment();
            final Bundle args = new Bundle();
            args.putString("phone", phone);
            args.putString("country_id", countryId);
            fragment.setArguments(args);
            replaceFragment(fragment, EnterPasswordFragment.TAG);
        }

        public void showSupportFragment() {
            replaceFragment(new SupportMessengersFragment(), SupportMessengersFragment.TAG);
        }

        // Pops back to any entry with this tag; only non-first fragments go on the back stack.
        public void replaceFragment(Fragment fragment, String tag) {
            // Example: phone screen, then code (stack [code]), then password ([code, password]),
            // then code again. The inclusive pop to "code" removes both entries and the phone
            // screen returns; the new code screen then pushes one entry, giving [code].
            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first fragment gets no back stack entry, so Back on it leaves the activity
            // instead of showing an empty container.
            if (getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) != null)
                transaction.addToBackStack(tag);
            transaction.replace(R.id.login_fragment_container, fragment, tag);
            // Navigation from a broadcast can arrive after state is saved; this commit does not
            // throw then, though the change may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }

        public boolean popBackStack() {
            // Returns false on an empty stack so callers fall back to leaving the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            return false;
        }
    }
}
