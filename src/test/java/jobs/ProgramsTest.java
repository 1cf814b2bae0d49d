/*
 * Exercises the programs section: insurer policies in the user's list, switching them off and on,
 * upgrading and downgrading the subscription, and buying a store package either through the web
 * payment or from the balance. logInWithPolicy has the backend attach a policy once the app's
 * socket is connected, then waits until AppState lists its codeword. openPrograms and
 * openStoreItem reach the two pages of the programs view pager. The dialog helpers find
 * DialogFragments on the top UserActivity by tag and treat one as shown only while it is added and
 * has a live dialog. PaymentTest.payInWebView and ProfileTest.balanceOfNewUser are reused for the
 * payments.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.consult.ui.UpgradeSubscriptionDialog;
import app.doctor.data.AppState;
import app.program.subscribe.PolicyUnsubscribeDialog;
import app.ui.upgrade.UpgradeDialogFragment;
import host.AppHost;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.loginsms.policy.PolicyActivity;
import ru.valvator.doctor.ui.profile.ProfileActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollActivity;
import ru.valvator.doctor.ui.user.program.programstore.ProgramStoreItemActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

/** J43 my programs, J45 the program store, J46 the MELTETRA subscription upgrade and downgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

    /** J43: the insurer's policy shows in "Programs"; unticking it disables it, ticking it enables it again. */
    @Test
    public void myProgramsListDisablesAndEnablesCodeword() throws Exception {
        AppHost app = new AppHost().launch();
        UserActivity home = logInWithPolicy(app, "77017000001");
        openPrograms(app, home);
        // The expected end date is 30 days from now (30 × 86,400,000 ms) in dd.MM.yyyy, which the
        // policy shown must match.
        String till = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        assertTrue(app.texts().toString(), app.shows("Семейная подписка") && app.shows("MOBIDOCTOR")
                && app.shows("до " + till) && app.shows("5 консультаций дежурного врача"));
        assertTrue(radio(app).isChecked());
        // The downgrade control stays hidden until the subscription has been upgraded.
        assertFalse("no downgrade before an upgrade", app.view(R.id.policy_item_delete).isShown());

        // tapping the ticked policy asks first; "cancel" leaves it on
        app.click(radio(app));
        // The negative button cancels, so the policy stays ticked.
        answer(app, PolicyUnsubscribeDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(radio(app).isChecked());

        app.click(radio(app));
        answer(app, PolicyUnsubscribeDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        closeMessage(app, "Полис MOBIDOCTOR отключён");
        // Waits for both the radio and AppState, because the list is reloaded after the server's
        // message.
        app.until("the policy reloaded as disabled", () -> !radio(app).isChecked() && !codeword().isActive);
        // a disabled policy offers no upgrade on the home screen
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_user_main, 0);
        app.until("the home screen", () -> app.top().findViewById(R.id.fast_consult_pediatrician_button) != null);
        // With the policy disabled, the pediatrician button has its plain label instead of the
        // upgrade offer.
        assertEquals(home.getString(R.string.fast_consult_button),
                ((TextView) app.view(R.id.fast_consult_pediatrician_button)).getText().toString());

        openPrograms(app, home);
        // Switching a policy on needs no confirmation, so no dialog is answered here.
        app.click(radio(app));
        closeMessage(app, "Полис MOBIDOCTOR включён");
        app.until("the policy reloaded as enabled", () -> radio(app).isChecked() && codeword().isActive);
        // No unsubscribe dialog is left behind after switching back on.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(PolicyUnsubscribeDialog.TAG));
    }

    /** J46: with the policy on, the home button upgrades the subscription; the program list downgrades it. */
    @Test
    public void upgradeFromHomeAndDowngradeFromProgramList() throws Exception {
        AppHost app = new AppHost().launch();
        UserActivity home = logInWithPolicy(app, "77017000002");
        TextView button = (TextView) app.view(R.id.fast_consult_pediatrician_button);
        // The upgrade label appears only once the attached policy has reached the home screen.
        app.until("the upgrade offer on the home screen",
                () -> home.getString(R.string.fast_consult_upgrade_button).equals(button.getText().toString()));

        // "cancel" only closes the dialog (had it upgraded, the upgrade below would be refused)
        app.click(button);
        // The first tap opens the upgrade dialog with its message.
        assertEquals(home.getString(R.string.upgrade_subscription_message), dialogText(app, R.id.subscription_message));
        app.click(dialogView(app, R.id.button_cancel));
        app.until("the dialog closed", () -> shown(app, UpgradeSubscriptionDialog.class.getName()) == null);

        app.click(button);
        app.click(dialogView(app, R.id.button_ok));
        // Confirming shows a result dialog, which must be closed before the programs are opened.
        app.until("the upgrade result", () -> shown(app, UpgradeDialogFragment.class.getName()) != null);
        assertEquals("Подписка улучшена", resultTitle(app));
        app.click(shown(app, UpgradeDialogFragment.class.getName()).getView().findViewById(R.id.action_button));
        app.until("the result closed", () -> shown(app, UpgradeDialogFragment.class.getName()) == null);

        openPrograms(app, home);
        // After the upgrade the list offers the delete control, which starts the downgrade.
        app.until("the premium policy", () -> app.view(R.id.policy_item_delete).isShown());
        app.click(app.view(R.id.policy_item_delete));
        // The same dialog now carries the cancel message for the downgrade.
        assertEquals(home.getString(R.string.upgrade_subscription_message_cancel), dialogText(app, R.id.subscription_message));
        app.click(dialogView(app, R.id.button_ok));
        app.until("the downgrade result", () -> shown(app, UpgradeDialogFragment.class.getName()) != null);
        assertEquals("Подписка изменена", resultTitle(app));
    }

    /** J43 without a policy: the program list shows its empty stub instead of the list. */
    @Test
    public void withoutPolicyProgramListIsEmpty() {
        AppHost app = new AppHost().launch();
        UserActivity home = logInNewUser(app, "77017000003");
        openPrograms(app, home);
        // A user with no policy and no purchase sees the stub instead of list items.
        app.until("the empty program list", () -> app.view(R.id.program_stub).isShown());
        assertFalse(app.shows("MOBIDOCTOR"));
    }

    /** J45 + J19: a package is paid in the web view; the paid program shows in the list. */
    @Test
    public void storePackageIsPaidAndListed() throws Exception {
        String phone = "77009991736";
        AppHost app = new AppHost().launch();
        UserActivity home = logInNewUser(app, phone);
        openStoreItem(app, home);
        buy(app);
        // The purchase screen names the package, its one-month term and its 9000 price.
        assertTrue(app.texts().toString(), app.shows("Семейная подписка") && app.shows("1 месяц") && app.shows("9000 "));
        ((CompoundButton) app.view(R.id.program_enroll_switch)).setChecked(true);
        app.click(R.id.program_enroll_button);
        String order = PaymentTest.payInWebView(app, phone);
        assertTrue(AppHost.backend.markPaid(order));
        // After payment the app returns to the program's page, and back leads to the programs
        // screen.
        app.until("the program's page again", () -> app.top() instanceof ProgramStoreItemActivity);
        app.top().onBackPressed();
        app.until("the programs screen", () -> app.top() instanceof UserActivity);
        ((ViewPager) app.view(R.id.program_parent_viewpager)).setCurrentItem(1);
        app.until("the bought program in the list", () -> app.view(R.id.policy_item_radio).isShown());
        assertTrue(app.texts().toString(), app.shows("Семейная подписка") && app.shows("5 консультаций дежурного врача"));
        // The payment was spent on the package, leaving a zero balance.
        assertEquals(0, AppHost.backend.balance(AppHost.backend.userIdByPhone(phone)));
    }

    /**
     * J45: with the price on the balance (topped up, J41) the purchase is free of payment, but only
     * once the licence is accepted; then the program list shows it.
     */
    @Test
    public void storePackageIsBoughtFromBalanceOnceLicenceAccepted() throws Exception {
        String phone = "77009991737";
        AppHost app = ProfileTest.balanceOfNewUser(phone);
        // The top-up equals the package's 9000 price, so the balance covers it exactly.
        ProfileTest.type(app, R.id.refill_amount, "9000");
        app.click(R.id.refill_button);
        assertTrue(AppHost.backend.markPaid(PaymentTest.payInWebView(app, phone)));
        app.until("the balance again", () -> app.top() instanceof ProfileActivity && app.shows("9000 "));
        app.top().onBackPressed();
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        openStoreItem(app, (UserActivity) app.top());
        buy(app);
        // The purchase screen shows 9000 and 0, consistent with the balance covering the whole
        // price.
        assertTrue(app.texts().toString(), app.shows(" 9000 ") && app.shows(" 0 "));

        app.click(R.id.program_enroll_button);
        // Without the licence accepted the app shows a toast, stays on the purchase screen and
        // charges nothing.
        assertEquals(app.top().getString(R.string.toast_must_accept_license), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ProgramEnrollActivity);
        assertEquals(9000, AppHost.backend.balance(AppHost.backend.userIdByPhone(phone)));

        ((CompoundButton) app.view(R.id.program_enroll_switch)).setChecked(true);
        app.click(R.id.program_enroll_button);
        // startWithProgramList opens a new home screen over the program's page
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        // The purchase took the whole balance: 9000 - 9000 = 0.
        assertEquals(0, AppHost.backend.balance(AppHost.backend.userIdByPhone(phone)));
        openPrograms(app, (UserActivity) app.top());
        app.until("the bought program in the list", () -> app.view(R.id.policy_item_radio).isShown());
        assertTrue(app.texts().toString(), app.shows("Семейная подписка") && app.shows("5 консультаций дежурного врача"));
    }

    /** Opens "Programs" on its store page (the store's programs with their prices) and the store's program. */
    private static void openStoreItem(AppHost app, UserActivity home) {
        // The menu action opens "Programs" on the store page, whose items show prices and periods.
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_user_programs, 0);
        app.until("the store", () -> app.shows("Семейная подписка") && app.top().findViewById(R.id.program_store_item_more) != null);
        assertTrue(app.texts().toString(), app.shows("9000 ") && app.shows("12000 ") && app.shows(" / 1 месяц"));
        app.click(R.id.program_store_item_more);
        // The program's page is ready once its twelve-month option is shown.
        app.until("the program's page", () -> app.top() instanceof ProgramStoreItemActivity && app.shows("12 месяцев"));
        assertTrue(app.texts().toString(), app.shows("1 месяц") && app.shows("Безлимитные консультации дежурного педиатра и терапевта."));
    }

    /** Taps "buy"; without medical cards the purchase is for the account holder, and its screen opens. */
    private static void buy(AppHost app) {
        // Taps buy and waits for the purchase screen together with its enroll button.
        app.click(R.id.fragment_program_store_item_buy_button);
        app.until("the purchase", () -> app.top() instanceof ProgramEnrollActivity && app.top().findViewById(R.id.program_enroll_button) != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs a new user in, skipping the e-mail step of the registration, and waits for home. */
    private static UserActivity logInNewUser(AppHost app, String phone) {
        SignIn.logIn(app, phone);
        // Registration may stop at the e-mail step or go straight home; the skip button is tapped
        // only when the step appears.
        app.until("the e-mail step or home", () -> app.top() instanceof PolicyActivity || app.top() instanceof UserActivity);
        if (app.top() instanceof PolicyActivity) app.click(R.id.skip_button);
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        return (UserActivity) app.top();
    }

    /** Logs in (a new user) and has the insurer attach the MOBIDOCTOR policy to the account. */
    private static UserActivity logInWithPolicy(AppHost app, String phone) throws InterruptedException {
        // The user must be new, because the policy is attached fresh by the backend.
        UserActivity home = logInNewUser(app, phone);
        String userId = AppHost.backend.userIdByPhone(phone);
        // The policy is attached only after the backend reports the user's socket, and the test
        // fails if that does not happen within the wait.
        assertTrue("the app's socket", AppHost.backend.awaitSocket(userId, 10000));
        AppHost.backend.attachPolicy(userId, "MOBIDOCTOR");
        // The policy has reached the app once its codeword appears in AppState.
        app.until("the attached policy", () -> codeword() != null);
        return home;
    }

    /** The server's message in the app's info dialog, closed by its button. */
    private static void closeMessage(AppHost app, String message) {
        app.until("the message " + message, () -> app.top() instanceof InfoDialogActivity && app.shows(message));
        // Tapping OK closes the dialog, and the wait confirms the program list is back on top.
        app.click(app.view(R.id.dialog_activity_btn_ok));
        app.until("the program list again", () -> app.top() instanceof UserActivity);
    }

    /**
     * Scans every program's codewords in AppState and returns the first with this code, or null
     * when none has it.
     */
    private static Program.Codeword codeword() {
        for (Program p : AppState.getInstance().programs) {
            for (Program.Codeword cw : p.codewords) if ("MOBIDOCTOR".equals(cw.code)) return cw;
        }
        return null;
    }

    /** Opens "Programs" (the store page first) and swipes to the user's own programs. */
    private static void openPrograms(AppHost app, UserActivity home) {
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_user_programs, 0);
        // The pager opens on the store page, so the code waits for the pager, moves to the second
        // page and then waits for the list's stub view.
        app.until("the programs screen", () -> app.top().findViewById(R.id.program_parent_viewpager) != null);
        ((ViewPager) app.view(R.id.program_parent_viewpager)).setCurrentItem(1);
        app.until("the program list", () -> app.top().findViewById(R.id.program_stub) != null);
    }

    private static CompoundButton radio(AppHost app) {
        // Finds the first matching view on screen, so this assumes the list holds a single policy.
        return (CompoundButton) app.view(R.id.policy_item_radio);
    }

    private static DialogFragment shown(AppHost app, String tag) {
        // Fails straight away with the current screen and its texts when UserActivity is not on
        // top, instead of timing out.
        if (!(app.top() instanceof UserActivity)) throw new AssertionError("on screen: " + app.top() + " " + app.texts());
        Fragment f = ((UserActivity) app.top()).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment still found by tag after closing is not counted unless it is added and still
        // has its dialog.
        return f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null ? (DialogFragment) f : null;
    }

    private static void answer(AppHost app, String tag, int which) {
        app.until("the dialog " + tag, () -> shown(app, tag) != null);
        // Clicks the AlertDialog's button for the given DialogInterface constant, such as
        // BUTTON_NEGATIVE to cancel.
        app.click(((AlertDialog) shown(app, tag).getDialog()).getButton(which));
    }

    private static View dialogView(AppHost app, int id) {
        // The upgrade dialog is registered under its class name as the tag.
        String tag = UpgradeSubscriptionDialog.class.getName();
        app.until("the subscription dialog", () -> shown(app, tag) != null);
        return shown(app, tag).getView().findViewById(id);
    }

    private static String dialogText(AppHost app, int id) {
        return ((TextView) dialogView(app, id)).getText().toString();
    }

    private static String resultTitle(AppHost app) {
        // Reads the title of the result dialog, which must already be shown.
        return ((TextView) shown(app, UpgradeDialogFragment.class.getName()).getView().findViewById(R.id.text_title)).getText().toString();
    }
}
