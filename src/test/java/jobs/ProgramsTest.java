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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

/** J43 my programs, J46 the MELTETRA subscription upgrade and downgrade. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

    /** J43: the insurer's policy shows in "Programs"; unticking it disables it, ticking it enables it again. */
    @Test
    public void myProgramsListDisablesAndEnablesCodeword() throws Exception {
        AppHost app = new AppHost().launch();
        UserActivity home = logInWithPolicy(app, "77017000001");
        openPrograms(app, home);
        String till = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        assertTrue(app.texts().toString(), app.shows("Семейная подписка") && app.shows("MOBIDOCTOR")
                && app.shows("до " + till) && app.shows("5 консультаций дежурного врача"));
        assertTrue(radio(app).isChecked());
        assertFalse("no downgrade before an upgrade", app.view(R.id.policy_item_delete).isShown());

        // tapping the ticked policy asks first; "cancel" leaves it on
        app.click(radio(app));
        answer(app, PolicyUnsubscribeDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(radio(app).isChecked());

        app.click(radio(app));
        answer(app, PolicyUnsubscribeDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        closeMessage(app, "Полис MOBIDOCTOR отключён");
        app.until("the policy reloaded as disabled", () -> !radio(app).isChecked() && !codeword().isActive);
        // a disabled policy offers no upgrade on the home screen
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_user_main, 0);
        app.until("the home screen", () -> app.top().findViewById(R.id.fast_consult_pediatrician_button) != null);
        assertEquals(home.getString(R.string.fast_consult_button),
                ((TextView) app.view(R.id.fast_consult_pediatrician_button)).getText().toString());

        openPrograms(app, home);
        app.click(radio(app));
        closeMessage(app, "Полис MOBIDOCTOR включён");
        app.until("the policy reloaded as enabled", () -> radio(app).isChecked() && codeword().isActive);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(PolicyUnsubscribeDialog.TAG));
    }

    /** J46: with the policy on, the home button upgrades the subscription; the program list downgrades it. */
    @Test
    public void upgradeFromHomeAndDowngradeFromProgramList() throws Exception {
        AppHost app = new AppHost().launch();
        UserActivity home = logInWithPolicy(app, "77017000002");
        TextView button = (TextView) app.view(R.id.fast_consult_pediatrician_button);
        app.until("the upgrade offer on the home screen",
                () -> home.getString(R.string.fast_consult_upgrade_button).equals(button.getText().toString()));

        // "cancel" only closes the dialog (had it upgraded, the upgrade below would be refused)
        app.click(button);
        assertEquals(home.getString(R.string.upgrade_subscription_message), dialogText(app, R.id.subscription_message));
        app.click(dialogView(app, R.id.button_cancel));
        app.until("the dialog closed", () -> shown(app, UpgradeSubscriptionDialog.class.getName()) == null);

        app.click(button);
        app.click(dialogView(app, R.id.button_ok));
        app.until("the upgrade result", () -> shown(app, UpgradeDialogFragment.class.getName()) != null);
        assertEquals("Подписка улучшена", resultTitle(app));
        app.click(shown(app, UpgradeDialogFragment.class.getName()).getView().findViewById(R.id.action_button));
        app.until("the result closed", () -> shown(app, UpgradeDialogFragment.class.getName()) == null);

        openPrograms(app, home);
        app.until("the premium policy", () -> app.view(R.id.policy_item_delete).isShown());
        app.click(app.view(R.id.policy_item_delete));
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
        app.until("the empty program list", () -> app.view(R.id.program_stub).isShown());
        assertFalse(app.shows("MOBIDOCTOR"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs a new user in, skipping the e-mail step of the registration, and waits for home. */
    private static UserActivity logInNewUser(AppHost app, String phone) {
        SignIn.logIn(app, phone);
        app.until("the e-mail step or home", () -> app.top() instanceof PolicyActivity || app.top() instanceof UserActivity);
        if (app.top() instanceof PolicyActivity) app.click(R.id.skip_button);
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        return (UserActivity) app.top();
    }

    /** Logs in (a new user) and has the insurer attach the MOBIDOCTOR policy to the account. */
    private static UserActivity logInWithPolicy(AppHost app, String phone) throws InterruptedException {
        UserActivity home = logInNewUser(app, phone);
        String userId = AppHost.backend.userIdByPhone(phone);
        assertTrue("the app's socket", AppHost.backend.awaitSocket(userId, 10000));
        AppHost.backend.attachPolicy(userId, "MOBIDOCTOR");
        app.until("the attached policy", () -> codeword() != null);
        return home;
    }

    /** The server's message in the app's info dialog, closed by its button. */
    private static void closeMessage(AppHost app, String message) {
        app.until("the message " + message, () -> app.top() instanceof InfoDialogActivity && app.shows(message));
        app.click(app.view(R.id.dialog_activity_btn_ok));
        app.until("the program list again", () -> app.top() instanceof UserActivity);
    }

    private static Program.Codeword codeword() {
        for (Program p : AppState.getInstance().programs) {
            for (Program.Codeword cw : p.codewords) if ("MOBIDOCTOR".equals(cw.code)) return cw;
        }
        return null;
    }

    private static void openPrograms(AppHost app, UserActivity home) {
        home.navigationView.getMenu().performIdentifierAction(R.id.menu_user_programs, 0);
        app.until("the program list", () -> app.top().findViewById(R.id.program_stub) != null);
    }

    private static CompoundButton radio(AppHost app) {
        return (CompoundButton) app.view(R.id.policy_item_radio);
    }

    private static DialogFragment shown(AppHost app, String tag) {
        if (!(app.top() instanceof UserActivity)) throw new AssertionError("on screen: " + app.top() + " " + app.texts());
        Fragment f = ((UserActivity) app.top()).getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null ? (DialogFragment) f : null;
    }

    private static void answer(AppHost app, String tag, int which) {
        app.until("the dialog " + tag, () -> shown(app, tag) != null);
        app.click(((AlertDialog) shown(app, tag).getDialog()).getButton(which));
    }

    private static View dialogView(AppHost app, int id) {
        String tag = UpgradeSubscriptionDialog.class.getName();
        app.until("the subscription dialog", () -> shown(app, tag) != null);
        return shown(app, tag).getView().findViewById(id);
    }

    private static String dialogText(AppHost app, int id) {
        return ((TextView) dialogView(app, id)).getText().toString();
    }

    private static String resultTitle(AppHost app) {
        return ((TextView) shown(app, UpgradeDialogFragment.class.getName()).getView().findViewById(R.id.text_title)).getText().toString();
    }
}
