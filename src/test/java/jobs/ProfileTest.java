/*
 * Checks profile editing for newly registered users: avatar, phone number with SMS confirmation,
 * password creation and change, e-mail, language, name, and balance top-ups. Most tests start from
 * profileOfNewUser or balanceOfNewUser: they sign a new number in by SMS, skip completing the
 * registration, and then open either the profile through the navigation header or the balance
 * through a launch intent. The steps alternate between typing, tapping, and waiting with app.until
 * for a screen or a text, and closeDialog handles the info dialogs that report the server's
 * answers. Each test uses its own number so that what the server stores for one cannot affect
 * another, and backend queries confirm what was saved.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.function.Supplier;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.profile.ProfileActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

/** J37-J40, J42: the profile, phone, password, e-mail and language of a newly registered user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Registers the phone by SMS, skips completing the registration, and opens the profile. */
    static AppHost profileOfNewUser(String phone) {
        AppHost app = new AppHost().launch();
        SignIn.logIn(app, phone);
        // Taps the skip button by its visible label to leave the rest of the registration
        // unfinished.
        app.clickText("Пропустить");
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        NavigationView nav = (NavigationView) app.view(R.id.user_navigation);
        // The profile opens from the header view of the navigation drawer, not from a menu item.
        app.click(nav.getHeaderView(0).findViewById(R.id.header_layout));
        // The profile shows the number with a leading plus sign, which marks it as loaded.
        app.until("the profile", () -> app.shows("+" + phone));
        return app;
    }

    /**
     * Sets the text directly instead of typing key by key; text watchers on the field still run.
     */
    static void type(AppHost app, int id, String text) {
        ((EditText) app.view(id)).setText(text);
    }

    /** Closes the info dialog showing this text and returns to the screen below. */
    static void closeDialog(AppHost app, String text, String button) {
        // Waits until an info dialog showing this text is on top, taps the button with the given
        // label, then waits until the dialog is no longer on top.
        app.until("the dialog \"" + text + "\"", () -> app.top() instanceof InfoDialogActivity && app.shows(text));
        app.clickText(button);
        app.until("the dialog to close", () -> !(app.top() instanceof InfoDialogActivity));
    }

    static String string(int id) {
        // Resolves through the application, unlike PaymentTest.string, which uses the top
        // activity.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void avatarIsUploadedShownAndDeleted() throws Exception {
        AppHost app = profileOfNewUser("77009991601");
        // The gallery option needs storage permission, and granting it first avoids a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.profile_avatar);
        DocumentsTest.attachOption(app, R.string.dialog_attach_gallery);
        // Delivers RESULT_OK with the URI of a PNG written by DocumentsTest as the result of the
        // picker the app launched.
        app.answer(Activity.RESULT_OK, new Intent().setData(DocumentsTest.writeFile("me.png", DocumentsTest.png())));
        // The new avatar is told apart from the default one by its drawable's intrinsic width of
        // 40, which the default must not share.
        app.until("the new avatar", () -> ((ImageView) app.view(R.id.profile_avatar)).getDrawable().getIntrinsicWidth() == 40);

        app.click(R.id.profile_avatar);
        DocumentsTest.attachOption(app, R.string.dialog_attach_delete_photo);
        app.until("the default avatar", () -> ((ImageView) app.view(R.id.profile_avatar)).getDrawable().getIntrinsicWidth() != 40);
        // Deleting also clears the avatar kept in AppState, not just the image on screen.
        assertNull(AppState.getInstance().getAvatar());
    }

    @Test
    public void phoneIsChangedWithTheSmsCode() {
        AppHost app = profileOfNewUser("77009991602");
        String userId = AppHost.backend.userIdByPhone("77009991602");
        app.click(R.id.phone_edit_view_holder);
        PhoneLayout phone = (PhoneLayout) app.view(R.id.profile_settings_phone_layout);
        // Only the digits after the country code are typed; settle lets the layout's formatting
        // and watchers run before saving.
        phone.phoneEditText.setText("7009991612");
        app.settle();
        app.click(R.id.profile_settings_save);
        // The code screen shows the new number formatted, which confirms it was the one submitted.
        app.until("the code screen", () -> app.shows("+7 (700) 999-16-12"));

        type(app, R.id.keyboard_helper_view, "00000");
        // A wrong code brings an error dialog in the current language, so its button label is read
        // from the top activity.
        closeDialog(app, "Неверный код", app.top().getString(R.string.dialog_activity_ok));
        // After the refusal the old number still belongs to the same user.
        assertEquals(userId, AppHost.backend.userIdByPhone("77009991602"));

        // The correct code is the last SMS the backend sent to the new number.
        type(app, R.id.keyboard_helper_view, AppHost.backend.lastSmsCode("77009991612"));
        closeDialog(app, string(R.string.dialog_successful_change_phone), string(R.string.dialog_close));
        app.until("the profile with the new number", () -> app.top() instanceof UserActivity && app.shows("+77009991612"));
        // The same user id is now found under the new number, so the account was moved and no new
        // one was created.
        assertEquals(userId, AppHost.backend.userIdByPhone("77009991612"));
    }

    @Test
    public void passwordIsCreatedWithAnSmsCodeThenChanged() {
        AppHost app = profileOfNewUser("77009991603");
        app.click(R.id.profile_change_password_view_holder);
        app.until("the new password form", () -> app.top() instanceof ProfileActivity);
        type(app, R.id.create_password, "secret77");
        type(app, R.id.create_password_confirm, "secret78");
        app.click(R.id.create_password_submit);
        // A mismatch is caught on the form: the error appears on the confirm field's layout and
        // nothing is sent.
        assertEquals(string(R.string.toast_passwords_not_matches),
                String.valueOf(((TextInputLayout) app.view(R.id.create_password_confirm_til)).getError()));
        type(app, R.id.create_password_confirm, "secret77");
        app.click(R.id.create_password_submit);
        // Creating a password also needs an SMS code, sent to the account's own number shown here.
        app.until("the code screen", () -> app.shows("+7 (700) 999-16-03"));
        type(app, R.id.keyboard_helper_view, AppHost.backend.lastSmsCode("77009991603"));
        closeDialog(app, string(R.string.dialog_successful_create_password), string(R.string.dialog_close));
        // Once a password exists, the profile item offers changing it instead of creating it.
        app.until("the profile offering a change", () -> app.top() instanceof UserActivity
                && app.shows(string(R.string.profile_change_password_view_text)));

        app.click(R.id.profile_change_password_view_holder);
        app.until("the change form", () -> app.top() instanceof ProfileActivity);
        type(app, R.id.change_old_password, "wrong77");
        type(app, R.id.change_new_password, "better88");
        type(app, R.id.change_new_password_confirm, "better88");
        app.click(R.id.change_password_submit);
        // The server refuses the wrong old password, and the form keeps the new-password fields.
        closeDialog(app, "Неверный пароль", app.top().getString(R.string.dialog_activity_ok));
        // Only the old password is retyped; the new and confirm fields still hold what was typed
        // before.
        type(app, R.id.change_old_password, "secret77");
        app.click(R.id.change_password_submit);
        closeDialog(app, string(R.string.dialog_successful_change_password), string(R.string.dialog_close));

    }

    @Test
    public void emailIsSetAndAMalformedOneRefused() {
        AppHost app = profileOfNewUser("77009991604");
        app.click(R.id.profile_set_email_view_holder);
        app.until("the e-mail form", () -> app.top() instanceof ProfileActivity);
        type(app, R.id.add_email, "not-an-email");
        app.click(R.id.add_email_submit);
        assertEquals(string(R.string.toast_email_not_valid),
                String.valueOf(((TextInputLayout) app.view(R.id.add_email_til)).getError()));
        // The malformed address is stopped on the form, so the e-mail screen stays on top.
        assertTrue(app.top() instanceof ProfileActivity);

        type(app, R.id.add_email, "new.user@example.com");
        app.click(R.id.add_email_submit);
        closeDialog(app, string(R.string.dialog_successful_add_email), string(R.string.dialog_close));
        app.until("the profile with the e-mail", () -> app.top() instanceof UserActivity && app.shows("new.user@example.com"));
    }

    @Test
    public void languageIsSavedSentAndTheAppRestartsInIt() {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        // Looks the menu item up again on every call, because the language change recreates the
        // activity and a reference taken earlier would point at the old one.
        Supplier<String> languageItem = () -> String.valueOf(((NavigationView) app.view(R.id.user_navigation)).getMenu().findItem(R.id.menu_locale_settings).getTitle());
        String russian = languageItem.get();
        // Before the change the title is the default string, which is kept to compare against
        // after switching back.
        assertEquals(string(R.string.menu_title_locale), russian);
        ((NavigationView) app.view(R.id.user_navigation)).getMenu().performIdentifierAction(R.id.menu_locale_settings, 0);
        app.settle();
        // The current activity is kept so the wait can tell a new UserActivity apart from the one
        // that was already there.
        Activity before = app.top();
        app.click(R.id.kazakh_locale_holder);
        app.until("the app to restart", () -> app.top() instanceof UserActivity && app.top() != before);

        // The choice is saved on the server as well as applied locally.
        assertEquals("kk", AppHost.backend.locale(AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE)));
        assertEquals("kk", app.top().getResources().getConfiguration().locale.getLanguage());
        // The menu title is now the Kazakh word, which shows the resources were reloaded in the
        // new locale.
        assertEquals("Тіл", languageItem.get());
        ((NavigationView) app.view(R.id.user_navigation)).getMenu().performIdentifierAction(R.id.menu_locale_settings, 0);
        app.settle();
        // The Kazakh row's icon must have been created from the selected drawable, so the screen
        // marks the current language.
        assertEquals(R.drawable.ic_selected,
                shadowOf(((ImageView) app.view(R.id.kazakh_selection_icon)).getDrawable()).getCreatedFromResId());

        Activity kazakh = app.top();
        app.click(R.id.russian_locale_holder);
        app.until("the app to restart in Russian", () -> app.top() instanceof UserActivity && app.top() != kazakh);
        // Switching back restores the title read at the start.
        assertEquals(russian, languageItem.get());
    }

    /** J37: tapping the name opens the settings; the new name is saved and shown in the profile. */
    @Test
    public void nameIsEdited() {
        AppHost app = profileOfNewUser("77009991731");
        app.click(R.id.profile_name);
        app.until("the settings form", () -> app.top() instanceof ProfileActivity && app.top().findViewById(R.id.profile_settings_name) != null);
        // The name is padded with spaces; the checks below expect it to be shown and stored
        // trimmed.
        type(app, R.id.profile_settings_name, "  Асель ");
        app.click(R.id.profile_settings_save);
        app.until("the profile with the name", () -> app.top() instanceof UserActivity && app.shows("Асель"));
        assertEquals("Асель", AppHost.backend.firstName(AppHost.backend.userIdByPhone("77009991731")));
    }

    /** J37: an empty or one-letter name is refused by the server and the form stays. */
    @Test
    public void tooShortNameIsRefused() {
        AppHost app = profileOfNewUser("77009991732");
        app.click(R.id.profile_name);
        app.until("the settings form", () -> app.top() instanceof ProfileActivity && app.top().findViewById(R.id.profile_settings_name) != null);
        // Each pair holds the input and the server's message: a single space gets the missing-name
        // message, one letter gets the length message.
        String[][] refusals = {{" ", "Введите имя"}, {"А", "Имя должно содержать от 2 до 50 символов"}};
        for (String[] refusal : refusals) {
            type(app, R.id.profile_settings_name, refusal[0]);
            app.click(R.id.profile_settings_save);
            // After each refusal the form stays open, so the next round types into the same field.
            closeDialog(app, refusal[1], app.top().getString(R.string.dialog_activity_ok));
            assertTrue(app.top() instanceof ProfileActivity);
        }
    }

    /** J41: the refund push opens the balance; a top-up is paid in the web view and lands in the list. */
    @Test
    public void balanceIsToppedUpAndListed() throws Exception {
        String phone = "77009991733";
        AppHost app = balanceOfNewUser(phone);
        // A new account shows a zero balance and the placeholder for an empty transaction list.
        assertTrue(app.texts().toString(), app.shows("0 " + string(R.string.roubles_short)) && app.view(R.id.transactions_placeholder).isShown());
        type(app, R.id.refill_amount, "5000");
        app.click(R.id.refill_button);
        // A top-up uses the same web payment flow as a consultation.
        String order = PaymentTest.payInWebView(app, phone);
        assertTrue(AppHost.backend.markPaid(order));
        app.until("the balance again", () -> app.top() instanceof ProfileActivity);
        // The transaction's label includes the order id, so it can only come from this payment.
        app.until("the new balance and its transaction", () -> app.shows("5000 " + string(R.string.roubles_short))
                && !app.view(R.id.transactions_placeholder).isShown() && app.shows("Пополнение счёта, заказ " + order));
        assertEquals(5000, AppHost.backend.balance(AppHost.backend.userIdByPhone(phone)));
    }

    /** J41: an empty or non-numeric amount is stopped on the form, a zero one refused by the server. */
    @Test
    public void wrongTopUpAmountsAreRefused() {
        String phone = "77009991734";
        AppHost app = balanceOfNewUser(phone);
        TextInputLayout til = (TextInputLayout) app.view(R.id.refill_amount_til);
        // An empty amount and one with a letter are both refused on the form with the same error,
        // and the balance screen stays.
        for (String amount : new String[]{"", "12a"}) {
            type(app, R.id.refill_amount, amount);
            app.click(R.id.refill_button);
            assertEquals(string(R.string.toast_wrong_amount), String.valueOf(til.getError()));
            assertTrue(app.top() instanceof ProfileActivity);
        }
        type(app, R.id.refill_amount, "0");
        app.click(R.id.refill_button);
        // Zero passes the form, but the screen still stays on the balance.
        assertTrue(app.texts().toString(), app.top() instanceof ProfileActivity);
        // No payment order was created for the zero amount.
        assertNull(AppHost.backend.lastPaymentId(AppHost.backend.userIdByPhone(phone)));
    }

    /** A new user on the home screen taps the refund push (launch mode 6): the profile's balance tab opens. */
    static AppHost balanceOfNewUser(String phone) {
        AppHost app = new AppHost().launch();
        SignIn.logIn(app, phone);
        app.clickText("Пропустить");
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        // Sends a launch intent to the running app; the extra selects the balance tab of the
        // profile.
        app.launch(new Intent().putExtra("extra_launch_mode", 6));
        // Waits for the refill button as well, because ProfileActivity also shows other tabs.
        app.until("the balance", () -> app.top() instanceof ProfileActivity && app.top().findViewById(R.id.refill_button) != null);
        return app;
    }
}
