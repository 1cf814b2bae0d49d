/*
 * Hosts the profile screens (settings, refill, password change or creation, email, phone change,
 * SMS code entry and support contacts) in one fragment container. The first fragment is chosen
 * from an intent extra. Fragment callbacks are passed on to ApiRequests. Results come back as
 * local broadcasts handled by the ProfileEvent receivers. Those receivers are bound to one
 * activity at a time through the static currentActivity, set in onStart and released in onStop.
 * The SMS flows run in order: an SMS request tagged with id 2 (password creation) or 1 (phone
 * change), then the code screen, then onCodeEntered, which picks the server call by that id.
 */
package ru.valvator.doctor.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.fragment.app.FragmentTransaction;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.account.fragments.AddEmailFragment;
import app.account.fragments.ChangePasswordFragment;
import app.account.fragments.ChangePhoneFragment;
import app.account.fragments.CreatePasswordFragment;
import app.account.fragments.ProfileBackClickListener;
import app.account.fragments.ProfileSettingsFragment;
import app.account.fragments.RefillFragment;
import app.auth.ui.AuthCallbacks;
import app.auth.ui.PinCodeFragment;
import app.auth.ui.SupportMessengersFragment;
import app.chat.call.PickerListener;
import app.chat.call.StoreAwareFragment;
import app.format.LocaleDates;
import app.net.ActionReceiver;
import app.util.AgeFormatter;
import app.util.text.ViewUtils;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.meltetra.R;

/**
 * Экран "Профиль"
 */
public class ProfileActivity extends ScrollableSwipeRefreshActivity implements RefillFragment.RefillListener,
        ProfileSettingsFragment.ProfileSettingsListener, ChangePasswordFragment.PasswordChangeListener,
        CreatePasswordFragment.PasswordCreateListener, AuthCallbacks,
        PickerListener, ChangePhoneFragment.PhoneChangeListener {

    /**
     * Assigned in onCreate; its title is changed later by onIndexPicked.
     */
    public Toolbar toolbar;

    /**
     * The tag should be the TAG of one of the fragments checked in onCreate. That method calls
     * equals on it, so a missing extra fails there, and an unknown tag leaves the container empty.
     */
    public static void start(Activity activity, String fragmentTag) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("extra_fragment_tag", fragmentTag);
        activity.startActivity(intent);
    }

    /**
     * Created with this activity as a field initializer; every server request made from this
     * screen goes through it.
     */
    public final ApiRequests presenter = new ApiRequests(this);
    /**
     * Despite its name, this holds the new password passed to onPasswordCreated. It is kept until
     * the SMS code arrives in onCodeEntered and then sent as the third argument of createPassword.
     */
    public String currentPhone;
    public final FragmentNavigator navigator = new FragmentNavigator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Back presses on the toolbar arrow are handled by ProfileBackClickListener, which
        // receives this activity.
        toolbar.setNavigationOnClickListener(new ProfileBackClickListener(this));


        // The first fragment is added only on a fresh start; after recreation the fragment manager
        // restores the old one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            String tag = getIntent().getStringExtra("extra_fragment_tag");

            // Each known tag is compared in turn against the extra; if none matches, no fragment
            // is added.
            if (tag.equals(ProfileSettingsFragment.TAG)) {
                navigator.replaceFragmentByClass(ProfileSettingsFragment.class, ProfileSettingsFragment.TAG, null);
            }
            if (tag.equals(RefillFragment.TAG)) {
                navigator.replaceFragmentByClass(RefillFragment.class, RefillFragment.TAG, null);
            }
            if (tag.equals(ChangePasswordFragment.TAG)) {
                navigator.replaceFragmentByClass(ChangePasswordFragment.class, ChangePasswordFragment.TAG, null);
            }
            if (tag.equals(CreatePasswordFragment.TAG)) {
                navigator.replaceFragmentByClass(CreatePasswordFragment.class, CreatePasswordFragment.TAG, null);
            }
            if (tag.equals(AddEmailFragment.TAG)) {
                navigator.replaceFragmentByClass(AddEmailFragment.class, AddEmailFragment.TAG, null);
            }
            if (tag.equals(ChangePhoneFragment.TAG)) {
                navigator.replaceFragmentByClass(ChangePhoneFragment.class, ChangePhoneFragment.TAG, null);
            }
        }
        bindRefreshLayout(R.id.profile_refresh, new int[]{R.id.profile_fragment_container});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AgeFormatter.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Transactions are fetched on start only when the shared AppState list is empty; further
        // pages come through loadMoreTransactions.
        if (AppState.getInstance().transactions.isEmpty()) {
            presenter.loadTransactions();
        }
        // Rebinds all receivers to this activity, first unregistering those of any earlier
        // ProfileActivity, so results reach whichever profile screen started last.
        ProfileEvent.registerReceivers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // If another ProfileActivity registered after this one, currentActivity points at it, and
        // this check keeps this activity from removing that activity's receivers.
        if (ProfileEvent.currentActivity == this) {
            ProfileEvent.unregisterReceivers();
        }
    }

    @Override
    public void refill(int amount) {
        presenter.requestRefill(amount);
    }

    @Override
    public void saveProfile(String firstName, String lastName, String secondName) {
        // The Beeline brand goes through a separate registration check; other brands post the
        // three names straight to the user update endpoint.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.checkBeelineRegister(firstName, lastName, secondName);
        } else {
            presenter.sendRequest("/mobile/user/update/", presenter.buildUserBundle(firstName, lastName, secondName));
        }
    }

    @Override
    public void onIndexPicked(int titleResId) {
        // Guards against a call arriving before onCreate has assigned the toolbar.
        if (toolbar != null) {
            toolbar.setTitle(titleResId);
        }
    }

    @Override
    public void onPasswordChangeRequested(String currentPassword, String newPassword, String newPasswordConfirm) {
        presenter.changePassword(currentPassword, newPassword, newPasswordConfirm);
    }

    @Override
    public void onPasswordCreated(String newPassword) {
        currentPhone = newPassword;
        BaseUserInfo userInfo = AppState.getInstance().userInfo;
        if (userInfo != null) {
            // Request id 2 marks password creation, so the code returned later routes to
            // createPassword. Without user info no SMS is requested and the flow stops here.
            presenter.sendSmsCode(userInfo.phone, userInfo.countryId, false, 2);
        }
    }

    @Override
    public void onSmsCodeRequested() {
    }

    @Override
    public void onPasswordAccessRequested() {
    }

    @Override
    public void onSupportRequested() {
        // Shows the support contacts through replaceFragment, so repeating the request pops the
        // earlier copy instead of stacking it.
        navigator.showInputFragment();
    }

    /**
     * Example: onPhoneChangeRequested sends id 1, and the code entered for it calls changePhone
     * with the entered phone and password. Id 2 uses the password kept in currentPhone. Any other
     * id, including the -1 default from REQUEST_SMS_CODE, does nothing.
     */
    @Override
    public void onCodeEntered(String code, String phone, String password, int requestId) {
        // 2 - создание пароля, 1 - смена телефона
        if (2 == requestId) {
            presenter.createPassword(code, password, currentPhone);
        } else if (1 == requestId) {
            presenter.changePhone(code, phone, password);
        }

    }

    @Override
    public void onValuePicked(String value) {

    }

    @Override
    public void onPhoneChangeRequested(String phone, String countryId) {
        // Request id 1 marks a phone change for onCodeEntered.
        presenter.sendSmsCode(phone, countryId, false, 1);
    }

    @Override
    public void loadMoreTransactions() {
        // Uses the same loader as onStart; this method does no paging of its own.
        presenter.loadTransactions();
    }

    /**
     * Both swap methods target R.id.profile_fragment_container through the activity's fragment
     * manager, and neither puts the very first fragment on the back stack. Back from that first
     * screen therefore never leaves the container empty.
     */
    public class FragmentNavigator {
        public void replaceFragment(Fragment fragment, String tag) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE: the entry named by the tag and
            // everything above it are popped. Opening the same screen again therefore returns to
            // its earlier position instead of adding a duplicate.
            getSupportFragmentManager().popBackStack(tag, 1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container) != null) {
                transaction.addToBackStack(tag);
            }
            transaction.replace(R.id.profile_fragment_container, fragment, tag);
            // Unlike commit, this does not throw if the activity state is already saved; the
            // change may then be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }

        /**
         * Builds the fragment by reflection, so the class needs an accessible no-argument
         * constructor. A failure is only printed, and the container keeps its current fragment.
         * The current fragment is detached, and every entry shares the name profile_back_stack, so
         * nothing is popped by tag here.
         */
        public void replaceFragmentByClass(Class clazz, String tag, Bundle bundle) {
            try {
                Fragment fragment = (Fragment) clazz.newInstance();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container) != null) {
                    transaction.detach(getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container));
                    transaction.addToBackStack("profile_back_stack");
                }
                transaction.replace(R.id.profile_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        public void showSmsCodeFragment(String phone, String countryId, int requestId) {
            Fragment fragment = new PinCodeFragment();
            // The phone and country id are passed to the code screen; the two extra values below
            // set the request id and hide the password button.
            Bundle args = ViewUtils.buildBundle("phone", phone, "country_id", countryId);
            // Carries the request id (1 or 2 from this class) into the code screen.
            args.putInt("sms_request_id", requestId);
            args.putBoolean("extra_show_password_button", false);
            fragment.setArguments(args);
            replaceFragment(fragment, PinCodeFragment.TAG);
        }

        public void showInputFragment() {
            replaceFragment(new SupportMessengersFragment(), SupportMessengersFragment.TAG);
        }
    }

    // Приёмники локальных событий, привязанные к текущему экрану профиля
    public enum ProfileEvent {
        /**
         * Hides the keyboard and closes the screen. If the mobile number changed, the phone
         * confirmation screen is started from the finishing activity, which still has a valid
         * context.
         */
        UPDATE_INFO(new ActionReceiver() {

            @Override
            public void handleSuccess(Context context, Intent intent) {
                AgeFormatter.hideKeyboard(currentActivity);
                currentActivity.finish();
                if (intent.getBooleanExtra("is_mobile_changed", false)) {
                    ConfirmMobileActivity.start(currentActivity);
                }

            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.update_profile")),

        /**
         * A successful avatar update simply closes the profile screen.
         */
        UPDATE_AVATAR(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                currentActivity.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.update_avatar")),

        /**
         * A plain receiver, so it runs for every balance broadcast whatever its result. It ends
         * loading for both the settings and the refill tags.
         */
        BALANCE_QUERY_FINISHED(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                showBalanceFragment(currentActivity, ProfileSettingsFragment.TAG);
                currentActivity.finishLoading(RefillFragment.TAG);

            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.balance")),

        /**
         * Ends loading under the refill tag once a transaction list broadcast arrives, whatever
         * its result.
         */
        TRANSACTIONS_QUERY_FINISHED(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                showTransactionsFragment(currentActivity, RefillFragment.TAG);

            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. transaction.list")),

        /**
         * Ends loading under the settings tag when basic user info has been received.
         */
        SHORT_INFO_QUERY_FINISHED(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                showProfileFragment(currentActivity, ProfileSettingsFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.base_user_info")),

        /**
         * A failed re-login closes the screen. A successful login asks the visible fragment to
         * reload, if it supports that.
         */
        LOGIN(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                if (intent.getBooleanExtra("extra_relogin_failed", false)) {
                    currentActivity.finish();
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof StoreAwareFragment) {
                    ((StoreAwareFragment) fragment).refresh();
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login")),

        /**
         * Confirms to the user that the SMS code was sent again.
         */
        RESEND(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                Toast.makeText(currentActivity, R.string.resend_sms_successful, Toast.LENGTH_SHORT).show();

            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.resend_sms")),

        /**
         * Opens the payment screen once the payment info request succeeds.
         */
        GET_PAYMENT_INFO(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                Intent mIntent = new Intent(currentActivity, PaymentActivity.class);
                currentActivity.startActivity(mIntent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")),

        /**
         * On failure the email input and submit button are turned back on so the user can try
         * again; other fragments are left untouched.
         */
        ADD_EMAIL(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof AddEmailFragment) {
                    AddEmailFragment current = (AddEmailFragment) fragment;

                    current.emailInput.setEnabled(true);
                    current.submitButton.setEnabled(true);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof AddEmailFragment) {
                    currentActivity.finish();
                }
                // The set_email_add extra picks between the "added" and "set" message. The dialog
                // is requested even when the activity was not showing the email form.
                int message = intent.getBooleanExtra("set_email_add", false) ? R.string.dialog_successful_add_email : R.string.dialog_successful_set_email;
                InfoDialogActivity.startIfAllowed(currentActivity, currentActivity.getString(message), currentActivity.getString(R.string.dialog_close));
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.set_email")),

        /**
         * A wrong or rejected code is reported on the code screen with the server's error text;
         * nothing happens if another fragment is visible.
         */
        CHANGE_PHONE(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof PinCodeFragment) {
                    PinCodeFragment current = (PinCodeFragment) fragment;
                    String errorMessage = intent.getStringExtra("error_message");
                    current.showWrongCode(errorMessage);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The screen closes only when the code screen is visible, but the success dialog
                // is requested in every case.
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof PinCodeFragment) {
                    currentActivity.finish();
                }
                InfoDialogActivity.startIfAllowed(currentActivity, currentActivity.getString(R.string.dialog_successful_change_phone), currentActivity.getString(R.string.dialog_close));
            }

        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.change_phone")),

        /**
         * A successful change closes the screen if the change form is still visible, then requests
         * the success dialog.
         */
        CHANGE_PASSWORD(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof ChangePasswordFragment) {
                    currentActivity.finish();
                }
                InfoDialogActivity.startIfAllowed(currentActivity, currentActivity.getString(R.string.dialog_successful_change_password), currentActivity.getString(R.string.dialog_close));
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.change_password")),

        /**
         * Mirrors CHANGE_PHONE for the password creation code: errors go to the code screen, and
         * success closes it and shows a dialog.
         */
        CREATE_PASSWORD(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof PinCodeFragment) {
                    PinCodeFragment current = (PinCodeFragment) fragment;
                    String errorMessage = intent.getStringExtra("error_message");
                    current.showWrongCode(errorMessage);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof PinCodeFragment) {
                    currentActivity.finish();
                }
                InfoDialogActivity.startIfAllowed(currentActivity, currentActivity.getString(R.string.dialog_successful_create_password), currentActivity.getString(R.string.dialog_close));
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.create_password")),

        /**
         * Handles the SMS requests sent with id 1 or 2. A failure re-enables the password creation
         * form. A success opens the code screen, or refreshes its resend state if that screen is
         * already shown.
         */
        REQUEST_SMS_CODE(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                // Не смогли отправить смс
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (fragment instanceof CreatePasswordFragment) {
                    CreatePasswordFragment current = (CreatePasswordFragment) fragment;
                    current.passwordInput.setEnabled(true);
                    current.confirmInput.setEnabled(true);
                    current.submitButton.setEnabled(true);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                // смс отправлена. Открываем фрагмент
                int requestId = intent.getIntExtra("sms_request_id", -1);
                // The phone, country id and request id are read from the broadcast rather than
                // from this activity, so the code screen gets whatever the SMS request reported.
                String phone = intent.getStringExtra("phone");
                String countryId = intent.getStringExtra("country_id");
                Fragment fragment = currentActivity.getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
                if (!(fragment instanceof PinCodeFragment)) {
                    // Without user info the code screen is not opened, even though the SMS was
                    // sent.
                    if (AppState.getInstance().userInfo != null) {
                        currentActivity.navigator.showSmsCodeFragment(phone, countryId, requestId);
                    }
                } else {
                    PinCodeFragment current = (PinCodeFragment) fragment;
                    current.refreshResendState();
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.send_login_sms")),;

        /**
         * The receiver and its filter are kept together so registration and unregistration loop
         * over values() in the same way.
         */
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        ProfileEvent(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Only one activity is bound at a time: the previous one is unregistered first, and all
         * receivers dereference the new currentActivity when they fire.
         */
        static void registerReceivers(ProfileActivity activity) {
            if (currentActivity != null) {
                unregisterReceivers();
            }
            currentActivity = activity;
            for (ProfileEvent receiver : values()) {
                LocalBroadcastManager.getInstance(currentActivity).registerReceiver(receiver.receiver, receiver.filter);
            }
        }

        /**
         * Unregisters through currentActivity's manager; currentActivity keeps its value
         * afterwards.
         */
        public static void unregisterReceivers() {
            for (ProfileEvent receiver : values()) {
                LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(receiver.receiver);
            }
        }

        /**
         * The activity that last registered the receivers. Every handler above uses it instead of
         * the Context parameter, so it must be set before any broadcast arrives.
         */
        @SuppressLint("StaticFieldLeak")
        public static ProfileActivity currentActivity;
    }

    /**
     * The three static helpers do the same thing: each ends loading under the given tag. Only the
     * receiver calling them differs.
     */
    public static void showProfileFragment(ProfileActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showBalanceFragment(ProfileActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showTransactionsFragment(ProfileActivity activity, String tag) {
        activity.finishLoading(tag);
    }
}
