/*
 * Runs e-mail login, registration and two password-recovery paths in one container, each step
 * stacked by showFragment. User actions go to ApiRequests. Each LoginReceiver constant pairs a
 * receiver with an action filter, and together they are bound to the started activity between
 * onStart and onStop. The SMS path runs: onSubmitPhone, then ASK_FOR_SMS opens the code step, then
 * onSubmitCode keeps restoreCode, then VALIDATE_CODE opens the change step, then
 * CHANGE_FORGOTTEN_PASSWORD opens UserActivity. The e-mail path ends on the success step opened by
 * RESTORE_PASSWORD.
 */
package ru.valvator.doctor.ui.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.auth.registration.LoginBackClickListener;
import app.auth.registration.LoginFragment;
import app.auth.registration.LoginMenuItemListener;
import app.auth.registration.RegistrationFragment;
import app.auth.registration.RestoreSuccessfulFragment;
import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.net.ActionReceiver;
import app.util.AgeFormatter;

import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.support.SupportActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

/**
 * Legacy e-mail login host: login, registration and password recovery by SMS code or e-mail.
 * Results come back as local broadcasts handled by LoginReceiver, which reaches the activity
 * through a static field.
 */
public class LoginActivity extends BaseActivity implements PickerListener,
        LoginFragment.LoginListener,
        RegistrationFragment.RegistrationListener,
        RestoreSuccessfulFragment.RestoreSuccessfulListener,
        RestorePasswordFragment.OnRestorePasswordListener,
        RestorePasswordCodeFragment.OnRestorePasswordCodeListener,
        RestorePasswordChangeFragment.OnRestorePasswordChangeListener {

    public Toolbar toolbar;

    /**
     * Created by the field initializer, so both the enum handlers and the fragment callbacks can
     * reach it through the activity.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    /**
     * The SMS code last sent for validation; the change-password step sends it again.
     */
    public String restoreCode;

    // Local broadcast receivers bound to the currently started activity.
    public enum LoginReceiver {
        LOGIN(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // A successful login leaves this flow for the user screen; only the success case
                // is overridden here.
                LoginReceiver.activity.openUserActivity();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login")),

        /**
         * A new account logs in at once with the credentials it was registered with.
         */
        REGISTER(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                String email = intent.getStringExtra("extra_email");
                String password = intent.getStringExtra("extra_password");
                // The credentials come back in the broadcast's extras rather than from a field of
                // the activity.
                LoginReceiver.activity.presenter.loginWithEmailFirstTime(email, password);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.register")),

        ASK_FOR_SMS(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                String countryId = intent.getStringExtra("extra_country_id");
                String phone = intent.getStringExtra("extra_phone");
                // A resend from the code screen keeps that screen.
                if (!(getCurrentFragment(LoginReceiver.activity) instanceof RestorePasswordCodeFragment)) {
                    // The phone and country go to the code step as arguments, so a later resend
                    // from that step can reuse them.
                    LoginReceiver.activity.showRestoreCode(countryId, phone);
                }
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                Fragment fragment = getCurrentFragment(LoginReceiver.activity);
                if (fragment instanceof RestorePasswordFragment) {
                    ((RestorePasswordFragment) fragment).submit.setEnabled(true);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ask_for_sms")),

        VALIDATE_CODE(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The code is taken from restoreCode, which onSubmitCode set, not from the
                // broadcast.
                LoginReceiver.activity.showRestoreChange(LoginReceiver.activity.restoreCode);
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                Fragment fragment = getCurrentFragment(LoginReceiver.activity);
                if (fragment instanceof RestorePasswordCodeFragment) {
                    ((RestorePasswordCodeFragment) fragment).submitButton.setEnabled(true);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.validate_code")),

        /**
         * The password change also logs the user in.
         */
        CHANGE_FORGOTTEN_PASSWORD(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                LoginReceiver.activity.openUserActivity();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.change_forbidden_password")),

        RESTORE_PASSWORD(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // A resend from the success screen keeps that screen.
                if (!(getCurrentFragment(LoginReceiver.activity) instanceof RestoreSuccessfulFragment)) {
                    // The address is read from the "email" extra, not "extra_email" as in the
                    // registration broadcast.
                    LoginReceiver.activity.showRestoreSuccessful(intent.getStringExtra("email"));
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.restore_password"));

        /**
         * Only one activity is bound at a time. It is set in onStart and cleared in onStop.
         */
        @SuppressLint("StaticFieldLeak")
        public static LoginActivity activity;
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        LoginReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Does nothing unless the given activity is the one currently bound.
         */
        public static void unregister(LoginActivity activity) {
            // The identity check stops a stopping activity from unbinding a newer one. For
            // example, A starts, then B starts and replaces it; A's later onStop calls
            // unregister(A), which does nothing because B is bound.
            if (LoginReceiver.activity != null && LoginReceiver.activity.equals(activity)) {
                for (LoginReceiver receiver : LoginReceiver.values()) {
                    // LocalBroadcastManager is shared by the whole app, so the bound activity's
                    // context gives the same instance its receivers were registered with.
                    LocalBroadcastManager.getInstance(LoginReceiver.activity).unregisterReceiver(receiver.receiver);
                }
                LoginReceiver.activity = null;
            }
        }
    }

    public static void openSupport(LoginActivity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class));
    }

    public static Fragment getCurrentFragment(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new LoginBackClickListener(this));
        MenuItem supportItem = toolbar.getMenu().add(R.string.support_messengers_toolbar_title);
        supportItem.setOnMenuItemClickListener(new LoginMenuItemListener(this));
        // On recreation the fragment manager restores the shown fragment and the back stack.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.login_fragment_container, new LoginFragment(), LoginFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unbinds whichever activity was bound before (passing null does nothing), so no receiver
        // is ever registered twice before this activity rebinds them.
        LoginReceiver.unregister(LoginReceiver.activity);
        LoginReceiver.activity = this;
        for (LoginReceiver receiver : LoginReceiver.values()) {
            LocalBroadcastManager.getInstance(LoginReceiver.activity).registerReceiver(receiver.receiver, receiver.filter);
        }
        // The countries are requested on every start; getCountries later returns whatever AppState
        // holds.
        presenter.loadFlagsAndCountries();
    }

    @Override
    public void onStop() {
        // Unbound before super.onStop, so no handler reaches this activity once it stops.
        LoginReceiver.unregister(this);
        super.onStop();
    }

    /**
     * Puts the fragment in the container on top of the back stack, so back returns to the
     * previous step.
     */
    public final void showFragment(Fragment fragment, String tag) {
        // The keyboard is hidden before every step change so it does not stay over the new screen.
        AgeFormatter.hideKeyboard(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        // commitAllowingStateLoss does not throw if the state is already saved, for instance
        // during a broadcast that arrives late. In that case the step may be missing after
        // recreation.
        transaction.commitAllowingStateLoss();
    }

    public final void showRestoreCode(String countryId, String phone) {
        RestorePasswordCodeFragment fragment = new RestorePasswordCodeFragment();
        Bundle args = new Bundle();
        args.putString("extra_country_id", countryId);
        args.putString("extra_phone", phone);
        fragment.setArguments(args);
        showFragment(fragment, RestorePasswordCodeFragment.TAG);
    }

    public final void showRestoreChange(String code) {
        RestorePasswordChangeFragment fragment = new RestorePasswordChangeFragment();
        Bundle args = new Bundle();
        args.putString("extra_code", code);
        fragment.setArguments(args);
        showFragment(fragment, RestorePasswordChangeFragment.TAG);
    }

    public final void showRestoreSuccessful(String email) {
        RestoreSuccessfulFragment fragment = new RestoreSuccessfulFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        showFragment(fragment, RestoreSuccessfulFragment.TAG);
    }

    /**
     * Drops every step above the login screen.
     */
    public final void showLogin() {
        AgeFormatter.hideKeyboard(this);
        // Pops every back-stack entry. The LoginFragment added in onCreate was not on the back
        // stack, so it stays visible.
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public final void openUserActivity() {
        final Intent intent = new Intent(this, UserActivity.class);
        // The flag tells UserActivity that the login has just happened. finish stops back from
        // returning to this flow.
        intent.putExtra("extra_is_login_right_now", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void openRestorePassword() {
        showFragment(new RestorePasswordFragment(), RestorePasswordFragment.TAG);
    }

    @Override
    public void openRegistration() {
        showFragment(new RegistrationFragment(), RegistrationFragment.TAG);
    }

    @Override
    public void signIn(String email, String password) {
        // When the build carries the brand tag checked here, credentials go through a separate
        // pre-check instead of the plain e-mail login.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.checkBeelineLogin(email, password);
        } else {
            presenter.loginWithEmail(email, password);
        }
    }

    @Override
    public void openUnauthorizedHelp() {
        openSupport(this);
    }

    @Override
    public List<Country> getCountries() {
        return AppState.getInstance().countries;
    }

    @Override
    public void register(String nickname, String email, String password, String phone, String countryId) {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.checkBeelineRegistration(nickname, email, password, phone, countryId);
        } else {
            // For other builds, registration is posted straight to the register endpoint with the
            // bundle built by the presenter; success arrives as the REGISTER broadcast.
            presenter.sendRequest("/mobile/user/register/", presenter.buildRegisterBundle(nickname, email, password, phone, countryId));
        }
    }

    @Override
    public void openLicense() {
        LicenseActivity.start(this);
    }

    @Override
    public void openLogin2() {
        // openLogin2 and openLogin both clear the stack back to the login screen.
        showLogin();
    }

    @Override
    public void openLogin() {
        showLogin();
    }

    @Override
    public void resendEmail(String email) {
        presenter.sendPasswordEmail(email);
    }

    @Override
    public void changeEmail() {
        // Goes back one step, to the screen where the address was entered.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginClick() {
        showLogin();
    }

    @Override
    public void onSubmitPhone(String countryId, String phone) {
        presenter.sendSmsCodeForPassword(countryId, phone);
    }

    @Override
    public void onChangePhoneClick() {
        // Goes back one step, to the phone-entry screen.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSubmitCode(String code) {
        // Stored before the request so the VALIDATE_CODE handler can hand the code to the change
        // step. A newer submit overwrites it.
        restoreCode = code;
        presenter.validateSmsCode(code);
    }

    @Override
    public void resendSms(String countryId, String phone) {
        // Uses the same request as the first send. The ASK_FOR_SMS handler then keeps the code
        // step instead of pushing another one.
        presenter.sendSmsCodeForPassword(countryId, phone);
    }

    @Override
    public void changePassword(String code, String password, String passwordConfirm) {
        // The code comes from the change step's arguments, so it is the one validated earlier.
        presenter.changeForgottenPassword(code, password, passwordConfirm);
    }

    @Override
    public void onValuePicked(String value) {
        // Looks the toolbar up by id, and leaves the title unchanged if no view with that id
        // exists.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(value);
        }
    }

    @Override
    public void onIndexPicked(int index) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // index is a string resource id.
            toolbar.setTitle(index);
        }
    }
}
