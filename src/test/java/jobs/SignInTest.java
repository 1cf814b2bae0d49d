/*
 * Robolectric tests that walk the sign-in jobs from end to end. Each test launches its own
 * AppHost, drives the screens by view id, and waits with until for the top activity or a view
 * state. It then checks both the screen and the backend's record of the account, session or SMS
 * code. AppHost.backend is static and shared by all tests, so a test that changes one of its
 * settings restores it in a finally block. The helpers at the end read the drawer header title and
 * work out which intro dot is shown as selected.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.loginsms.policy.PolicyActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

/**
 * Jobs J02 (intro slides), J04/J05 (log in by SMS code or password), J06 (steps after
 * registration), J09 (confirm the mobile number), J10 (log out).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // J02: three pages with their dots; "login" opens the phone screen, back returns to the
    // slides, "next" opens the home screen as a guest.
    @Test
    public void introSlidesLeadToLoginOrToHomeAsGuest() {
        AppHost app = new AppHost().launch();
        SplashActivity splash = app.top(SplashActivity.class);
        // The number of pages must match the number of dots checked below.
        assertEquals(3, splash.pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) app.view(R.id.dots);
        assertEquals(3, dots.getChildCount());
        // Before any swipe, only the first dot is selected.
        assertTrue(selected(splash, dots, 0) && !selected(splash, dots, 1));
        splash.pager.setCurrentItem(1);
        // Lets the pager's page-change handling update the dots before they are checked.
        app.settle();
        assertTrue(!selected(splash, dots, 0) && selected(splash, dots, 1));

        app.click(R.id.splash_login);
        app.until("the phone screen", () -> app.top() instanceof LoginOrRegisterActivity);
        // Back is pressed on the top activity itself, and the slides have to come back rather than
        // the app closing.
        app.top().onBackPressed();
        app.until("the intro slides again", () -> app.top() instanceof SplashActivity);

        app.click(R.id.splash_next);
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        // Entering by "next" leaves the app logged out, and the header then shows the guest login
        // label.
        assertFalse(AppState.getInstance().logged);
        assertEquals(app.top().getString(R.string.header_navigation_login_account), headerTitle(app));
    }

    // J02: a logged-in user who starts the app again skips the slides.
    @Test
    public void loggedInUserStartsOnHome() {
        // This first launch only logs the seeded user in.
        AppHost first = new AppHost().launch();
        SignIn.logInToHome(first, SignIn.SEEDED_PHONE);

        // A second launch, made after the first has logged in, must go straight to home. Its
        // header then shows "+" followed by the phone.
        AppHost app = new AppHost().launch();
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        assertEquals("+" + SignIn.SEEDED_PHONE, headerTitle(app));
    }

    // J04: countries (with flags) come from the server; the code sent by SMS logs a known user in.
    @Test
    public void knownUserLogsInBySmsCode() {
        AppHost app = new AppHost().launch();
        SignIn.openPhoneScreen(app);
        PhoneLayout phone = (PhoneLayout) app.view(R.id.phone_layout);
        // All countries come from the server; a count of 4 means the list was loaded.
        assertEquals(4, phone.countrySpinner.getAdapter().getCount());
        Country kz = (Country) phone.countrySpinner.getSelectedItem();
        assertEquals("KZ", kz.shortName);
        // The flags arrive after the list itself, so the test waits for them instead of asserting
        // at once.
        app.until("the flags", () -> kz.flag != null);

        // The phone screen is already open, and openPhoneScreen inside logIn accepts it as it is.
        SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        assertTrue(AppState.getInstance().logged);
        assertEquals("+" + SignIn.SEEDED_PHONE, headerTitle(app));
    }

    // J04: another country's number takes that country's mask; a wrong code is refused on screen
    // and the code can be typed again; a new code can be asked for only after the countdown.
    @Test
    public void wrongCodeIsRefusedAndResendWaitsForCountdown() {
        // setting returns the previous value, which is put back in the finally block, so later
        // tests see the usual timeout.
        Object timeout = AppHost.backend.setting("sms_timeout", 4);
        try {
            AppHost app = new AppHost().launch();
            String number = "996555123456";
            SignIn.openPhoneScreen(app);
            PhoneLayout phone = (PhoneLayout) app.view(R.id.phone_layout);
            // Item 2 of the list is the one the next line expects to be KG.
            phone.countrySpinner.setSelection(2);
            app.settle();
            assertEquals("KG", ((Country) phone.countrySpinner.getSelectedItem()).shortName);
            // typePhone strips "996" from "996555123456", and the KG mask formats the remaining
            // "555123456" as "(555) 123-456".
            SignIn.typePhone(app, number);
            assertEquals("(555) 123-456", phone.phoneEditText.getText().toString());
            app.click(R.id.next_button);
            app.until("the code screen", () -> app.top().findViewById(R.id.keyboard_helper_view) != null);
            // The code screen repeats the number with its country code and mask.
            assertTrue(app.texts().toString(), app.shows("+996 (555) 123-456"));
            TextView resend = (TextView) app.view(R.id.text_get_new_code);
            // The countdown has just started, so a new code cannot be asked for yet.
            assertFalse(resend.isEnabled());
            String first = AppHost.backend.lastSmsCode(number);
            // Chosen to differ from the sent code, so the code typed is always wrong: "22222" when
            // "11111" was sent, and "11111" otherwise.
            String wrong = first.equals("11111") ? "22222" : "11111";

            ((EditText) app.view(R.id.keyboard_helper_view)).setText(wrong);
            // A wrong code is refused in a dialog over the code screen.
            app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
            assertTrue(app.texts().toString(), app.shows(app.top().getString(R.string.wrong_code)));
            app.click(R.id.dialog_activity_btn_ok);
            app.until("the code screen again", () -> app.top() instanceof LoginOrRegisterActivity);
            EditText input = (EditText) app.view(R.id.keyboard_helper_view);
            // After the refusal, the field is enabled again and emptied, ready for another try.
            app.until("the code field cleared", () -> input.isEnabled() && input.length() == 0);
            // The wrong code must not have logged anyone in.
            assertFalse(AppState.getInstance().logged);

            // The method reference is polled until the countdown enables the resend link.
            app.until("the countdown to end", resend::isEnabled);
            app.click(resend);
            // A new code is known by its differing from the first one recorded for the number.
            app.until("a new code", () -> !first.equals(AppHost.backend.lastSmsCode(number)));
            // Asking again restarts the countdown.
            assertFalse(resend.isEnabled());
        } finally {
            AppHost.backend.setting("sms_timeout", timeout);
        }
    }

    // J04: a number the service does not know registers a new user, who is then asked for the
    // e-mail (the policy step only when the service requires it); the step can be skipped.
    @Test
    public void newUserIsLedToStepsAfterRegistration() {
        AppHost app = new AppHost().launch();
        String number = "77009990003";
        // The number must be unknown before the test, so logIn registers it instead of logging in.
        assertNull(AppHost.backend.userIdByPhone(number));
        SignIn.logIn(app, number);
        app.until("the steps after registration", () -> app.top() instanceof PolicyActivity);
        // Without the need_attach_policy setting, the policy field is absent and only the e-mail
        // step shows.
        assertNull(app.top().findViewById(R.id.policy_text));
        assertNotNull(app.view(R.id.email_text));
        // Registration happens on the service, which now knows the number.
        assertNotNull(AppHost.backend.userIdByPhone(number));
        assertTrue(AppState.getInstance().logged);

        app.click(R.id.skip_button);
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        // Skipping the e-mail still leaves the new user logged in, and the header shows the new
        // number.
        assertEquals("+" + number, headerTitle(app));
    }

    // J06: the policy by its code (a wrong code is refused), its parameters as the server asks
    // for them (a required one left empty is marked), then the e-mail (a malformed one is marked, a
    // taken one refused).
    @Test
    public void newUserAttachesPolicyWithParametersAndEmail() {
        Object required = AppHost.backend.setting("need_attach_policy", true);
        try {
            AppHost app = new AppHost().launch();
            String number = "77009990002";
            SignIn.logIn(app, number);
            // PolicyActivity alone is not enough here, because it can show the e-mail step without
            // the policy field. The wait needs both.
            app.until("the policy step", () -> app.top() instanceof PolicyActivity
                    && app.top().findViewById(R.id.policy_text) != null);

            EditText code = (EditText) app.view(R.id.policy_text);
            // A code the service does not know, refused in a dialog.
            code.setText("NOSUCHCODE");
            app.click(R.id.add_program_button);
            app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
            assertTrue(app.texts().toString(), app.shows(app.top().getString(R.string.wrong_code)));
            app.click(R.id.dialog_activity_btn_ok);
            // The same field object is used again, so the same PolicyActivity has to be back with
            // the field enabled.
            app.until("the code field open again", () -> app.top() instanceof PolicyActivity && code.isEnabled());
            code.setText("MOBIDOCTOR");
            app.click(R.id.add_program_button);
            app.until("the parameters", () -> app.top().findViewById(R.id.policy_params) != null);
            ViewGroup params = (ViewGroup) app.view(R.id.policy_params);
            // The service asks for exactly one parameter for this code.
            assertEquals(1, params.getChildCount());
            View param = params.getChildAt(0);
            app.click(R.id.add_program_button);
            // An empty required parameter is marked at once, with no request and no wait.
            assertEquals(View.VISIBLE, param.findViewById(R.id.error_text).getVisibility());
            ((EditText) param.findViewById(R.id.param_text)).setText("P-123456");
            app.click(R.id.add_program_button);
            app.until("the service's answer", () -> app.top() instanceof InfoDialogActivity);
            // The service's answer names the attached code.
            assertTrue(app.texts().toString(), app.shows("Полис MOBIDOCTOR подключён"));
            app.click(R.id.dialog_activity_btn_ok);

            app.until("the e-mail step", () -> app.top().findViewById(R.id.email_text) != null);
            EditText email = (EditText) app.view(R.id.email_text);
            email.setText("not-an-email");
            app.click(R.id.add_email_button);
            // A malformed address is marked on the screen before anything is sent.
            assertEquals(View.VISIBLE, app.view(R.id.error_text).getVisibility());
            // an address another user has is refused, and the field opens again for another one
            email.setText("aliya@example.com");
            app.click(R.id.add_email_button);
            app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
            assertTrue(app.texts().toString(), app.shows("Этот адрес электронной почты уже занят"));
            app.click(R.id.dialog_activity_btn_ok);
            // As with the policy code, the same field has to be enabled again on the same screen.
            app.until("the e-mail field open again", () -> app.top() instanceof PolicyActivity && email.isEnabled());
            email.setText("j06.new.user@example.com");
            app.click(R.id.add_email_button);
            app.until("the home screen", () -> app.top() instanceof UserActivity);

            JsonObject account = AppHost.backend.account(AppHost.backend.userIdByPhone(number));
            // The service keeps the address typed last, not the refused one.
            assertEquals("j06.new.user@example.com", account.get("email").getAsString());
            // The policy list holds only the accepted code, not the refused one.
            assertEquals("[\"MOBIDOCTOR\"]", account.get("policies").toString());
        } finally {
            AppHost.backend.setting("need_attach_policy", required);
        }
    }

    // J09: a user whose number is not confirmed sees the approve mark in the profile; the code
    // sent by SMS confirms it (an empty code is not sent, a wrong one is refused).
    @Test
    public void confirmMobileNumberWithSmsCode() {
        AppHost app = new AppHost().launch();
        String number = "77017770303";
        // The id is read before logging in, so this account already exists with an unconfirmed
        // number.
        String userId = AppHost.backend.userIdByPhone(number);
        SignIn.logInWithPassword(app, number, "meltetra3");
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        NavigationView drawer = (NavigationView) app.view(R.id.user_navigation);
        // Tapping the drawer header opens the profile, where the approve mark shows for an
        // unconfirmed number.
        app.click(drawer.getHeaderView(0).findViewById(R.id.header_layout));
        app.until("the approve mark", () -> app.top().findViewById(R.id.profile_mobile_approve) != null
                && app.view(R.id.profile_mobile_approve).getVisibility() == View.VISIBLE);
        app.click(R.id.profile_mobile_approve);
        app.until("the confirm screen", () -> app.top() instanceof ConfirmMobileActivity);

        // With the code field empty, accepting only sets the layout's error. String.valueOf turns
        // a missing error into "null", which then fails the comparison.
        app.click(R.id.confirm_mobile_accept);
        TextInputLayout layout = (TextInputLayout) app.view(R.id.confirm_mobile_til);
        assertEquals(app.top().getString(R.string.confirm_mobile_empty_code), String.valueOf(layout.getError()));
        app.click(R.id.confirm_mobile_resend_sms);
        // The SMS is sent only on request here; the user logged in by password, so no code was
        // recorded for the number before.
        app.until("the SMS", () -> AppHost.backend.lastSmsCode(number) != null);
        String sent = AppHost.backend.lastSmsCode(number);
        // Sending the SMS is announced in a dialog, which has to be closed before the code can be
        // typed.
        app.until("the note that the SMS was sent", () -> app.top() instanceof InfoDialogActivity);
        app.click(R.id.dialog_activity_btn_ok);
        app.until("the confirm screen", () -> app.top() instanceof ConfirmMobileActivity);
        EditText code = (EditText) app.view(R.id.confirm_mobile_code);
        // Always differs from the sent code: "22222" when "11111" was sent, and "11111" otherwise.
        code.setText(sent.equals("11111") ? "22222" : "11111");
        app.click(R.id.confirm_mobile_accept);
        app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(app.top().getString(R.string.wrong_code)));
        app.click(R.id.dialog_activity_btn_ok);
        app.until("the confirm screen", () -> app.top() instanceof ConfirmMobileActivity);
        // A wrong code leaves the account not activated.
        assertFalse(AppHost.backend.account(userId).get("activated").getAsBoolean());

        ((EditText) app.view(R.id.confirm_mobile_code)).setText(sent);
        app.click(R.id.confirm_mobile_accept);
        app.until("the note that the number is confirmed", () -> app.top() instanceof InfoDialogActivity);
        app.click(R.id.dialog_activity_btn_ok);
        app.until("the profile again", () -> app.top() instanceof UserActivity);
        // The right code activates the account on the service.
        assertTrue(AppHost.backend.account(userId).get("activated").getAsBoolean());
        // The profile drops the mark once the number is confirmed.
        app.until("the approve mark gone", () -> app.view(R.id.profile_mobile_approve).getVisibility() != View.VISIBLE);
    }

    // J05: phone and password; a wrong password is refused and the field is open again.
    @Test
    public void passwordLogin() {
        AppHost app = new AppHost().launch();
        SignIn.openPhoneScreen(app);
        SignIn.typePhone(app, SignIn.SEEDED_PHONE);
        app.click(R.id.next_button);
        // The password route starts on the code screen.
        app.until("the code screen", () -> app.top().findViewById(R.id.button_password_access) != null);
        app.click(R.id.button_password_access);
        app.until("the password screen", () -> app.top().findViewById(R.id.password_text) != null);

        EditText password = (EditText) app.view(R.id.password_text);
        password.setText("wrong-password");
        app.click(R.id.login_password_button);
        app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
        // The service's own message is checked as written.
        assertTrue(app.texts().toString(), app.shows("Неверный телефон или пароль"));
        assertFalse(AppState.getInstance().logged);
        app.click(R.id.dialog_activity_btn_ok);
        app.until("the password screen", () -> app.top() instanceof LoginOrRegisterActivity);
        // The field is enabled again by the time the dialog has closed, so no wait is needed.
        assertTrue(password.isEnabled());
        password.setText(SignIn.SEEDED_PASSWORD);
        app.click(R.id.login_password_button);
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        assertTrue(AppState.getInstance().logged);
        assertEquals("+" + SignIn.SEEDED_PHONE, headerTitle(app));
    }

    // J10: "exit" in the drawer ends the session on the server and in the app; the home screen
    // then shows a guest.
    @Test
    public void logOutFromDrawer() {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        app.until("the socket", () -> AppHost.backend.isConnected(userId));

        // Read before the logout, so the check below proves that exactly one session ended.
        int sessions = AppHost.backend.account(userId).get("sessions").getAsInt();
        NavigationView drawer = (NavigationView) app.view(R.id.user_navigation);
        // Runs the drawer's exit item as a tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.menu_user_exit, 0);
        // The guest label in the header is the sign that the app has finished the logout.
        app.until("the guest header", () -> app.top().getString(R.string.header_navigation_login_account).equals(headerTitle(app)));
        assertFalse(AppState.getInstance().logged);
        app.until("the socket closed", () -> !AppHost.backend.isConnected(userId));
        assertEquals(sessions - 1, AppHost.backend.account(userId).get("sessions").getAsInt());
        // The logout keeps the user on the home screen as a guest, rather than returning to the
        // slides.
        assertTrue(app.top() instanceof UserActivity);
    }

    /**
     * A dot counts as selected when its drawable has the same ConstantState as a freshly loaded
     * ic_dot_selected. Drawables loaded from one resource share that state.
     */
    private static boolean selected(SplashActivity splash, LinearLayout dots, int i) {
        Drawable shown = ((ImageView) dots.getChildAt(i)).getDrawable();
        return shown.getConstantState() == ContextCompat.getDrawable(splash, R.drawable.ic_dot_selected).getConstantState();
    }

    private static String headerTitle(AppHost app) {
        NavigationView drawer = (NavigationView) app.view(R.id.user_navigation);
        View header = drawer.getHeaderView(0);
        // The title is the first header's text: the guest label, or "+" and the phone when a user
        // is logged in.
        return ((TextView) header.findViewById(R.id.header_navigation_title)).getText().toString();
    }
}
