/*
 * Drives the app's sign-in screens for the tests the way a user would, by tapping views and
 * typing. Each public method first calls openPhoneScreen, then typePhone, then taps Next, and
 * after every step it waits with AppHost.until for what the top activity shows before going on.
 * The SMS route reads the code that AppHost.backend recorded for the phone and types it into the
 * code field. The password route switches the code screen to password access instead. Both routes
 * count as done as soon as the login activity, remembered just before the last input, is no longer
 * on top.
 */
package jobs;

import android.app.Activity;
import android.widget.EditText;

import host.AppHost;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

/**
 * TEST HELPER (not app code): logs a user in through the screens, as a person would.
 * Usage: {@code AppHost app = new AppHost().launch(); SignIn.logIn(app, "77001234567");}
 * The seeded user is 77001234567 (password meltetra1); another number registers a new user.
 */
public final class SignIn {

    /**
     * Written with the country code in front. typePhone removes that code when the phone starts
     * with the selected country's code.
     */
    public static final String SEEDED_PHONE = "77001234567";
    public static final String SEEDED_PASSWORD = "meltetra1";

    private SignIn() {
    }

    /**
     * From the intro slides (or an open login screen): taps "login", types the phone (digits with
     * the country code, in the default country Kazakhstan, +7), taps Next, reads the SMS code the
     * stand-in server sent (its log; AppHost.backend.lastSmsCode) and types it. Returns once the
     * login screen has closed; a known user is then on the home screen (UserActivity), a new one
     * on the steps after registration (PolicyActivity, over the home screen). Opened as an overlay
     * (LoginOrRegisterActivity.startAsOverlay), it returns to the screen below.
     */
    public static void logIn(AppHost app, String phone) {
        openPhoneScreen(app);
        typePhone(app, phone);
        app.click(R.id.next_button);
        // The code screen is recognised by its code field. The code is read only after this wait,
        // so it belongs to this request.
        app.until("the SMS code screen", () -> app.top().findViewById(R.id.keyboard_helper_view) != null);
        String code = AppHost.backend.lastSmsCode(phone);
        // Failing here with the visible texts shows which screen the flow stopped on instead of
        // the code screen.
        if (code == null) throw new AssertionError("no SMS code was sent to " + phone + "; on screen " + app.texts());
        // Taken before the code is typed, because typing a whole code can start the check and
        // change the top screen. If it were taken later, the wait below could compare against the
        // next screen.
        Activity login = app.top();
        ((EditText) app.view(R.id.keyboard_helper_view)).setText(code);
        // Any other activity on top ends the wait, and a refusal dialog counts as well. Callers
        // decide what the new screen should be.
        app.until("the login screen to close", () -> app.top() != login);
    }

    /** As logIn, and waits for the home screen (for a known user). */
    public static UserActivity logInToHome(AppHost app, String phone) {
        logIn(app, phone);
        // A new user has PolicyActivity on top after logIn, so this wait is not met for such a
        // user.
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        // The wait has just checked the type, so the cast cannot fail.
        return (UserActivity) app.top();
    }

    /**
     * From the intro slides (or an open login screen): types the phone, taps Next, then "password
     * access" on the code screen, types the password and taps login. Returns once the login screen
     * has closed (on the home screen when the password was right).
     */
    public static void logInWithPassword(AppHost app, String phone, String password) {
        openPhoneScreen(app);
        typePhone(app, phone);
        // The password route also passes through the code screen, which offers the switch to
        // password access.
        app.click(R.id.next_button);
        app.until("the code screen", () -> app.top().findViewById(R.id.button_password_access) != null);
        app.click(R.id.button_password_access);
        app.until("the password screen", () -> app.top().findViewById(R.id.password_text) != null);
        // Remembered before the password is sent, for the same reason as in logIn.
        Activity login = app.top();
        ((EditText) app.view(R.id.password_text)).setText(password);
        app.click(R.id.login_password_button);
        // A wrong password brings up a refusal dialog, and that also ends this wait.
        app.until("the login screen to close", () -> app.top() != login);
    }

    /** Taps "login" on the intro slides when they show; then waits for the phone screen. */
    static void openPhoneScreen(AppHost app) {
        // The app may start on the slides, or a caller may already have the login screen open, so
        // either one is accepted.
        app.until("the intro slides or the login screen",
                () -> app.top() instanceof SplashActivity || app.top() instanceof LoginOrRegisterActivity);
        // The login screen needs no tap.
        if (app.top() instanceof SplashActivity) app.click(R.id.splash_login);
        // The country list arrives after the screen opens. typePhone casts the selected item to
        // Country and reads its code, so that step must wait until an item is selected.
        app.until("the phone field with its countries", () -> app.top() instanceof LoginOrRegisterActivity
                && app.top().findViewById(R.id.phone_layout) != null
                && ((PhoneLayout) app.top().findViewById(R.id.phone_layout)).countrySpinner.getSelectedItem() != null);
    }

    /** Types the phone without its country code into the phone field (the selected country's code). */
    static void typePhone(AppHost app, String phone) {
        PhoneLayout layout = (PhoneLayout) app.view(R.id.phone_layout);
        // The mask and the code both follow the country selected in the spinner, not the digits of
        // the phone.
        String code = ((Country) layout.countrySpinner.getSelectedItem()).code;
        // For example, with code "996", the phone "996555123456" is typed as "555123456". A phone
        // that does not start with the code is typed whole.
        String local = phone.startsWith(code) ? phone.substring(code.length()) : phone;
        layout.phoneEditText.setText(local);
        // Lets the field's formatting run before the caller taps Next.
        app.settle();
    }
}
