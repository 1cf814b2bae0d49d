/*
 * Checks the informational screens against the test backend's data: offers, the about and licence
 * pages, the support screen with its dial and mail intents, the support form reached from a chat,
 * and push notifications. openChat creates a request and follows the doctor's invitation into the
 * chat. push starts the Firebase messaging service with data extras, notifications reads what
 * Robolectric's notification manager holds, and tapNewest returns the intent saved in the newest
 * notification. The push tests clear all notifications first so counts start at zero. They then
 * launch a fresh AppHost with the tapped intent to act as the app opened from the notification
 * shade.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.about.AboutFragment;
import app.account.fragments.ProfileFragment;
import app.auth.ui.SupportMessengersFragment;
import app.offer.OfferFragment;
import app.ui.license.LicenseFragment;
import host.AppHost;
import ru.valvator.doctor.service.firebase.DoctorFcmListenerService;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.minetra.MineTraActivity;
import ru.valvator.doctor.ui.profile.ProfileActivity;
import ru.valvator.doctor.ui.support.SupportActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

/** J48 offers, J49 about and licence texts, J50 support, J51 push notifications. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Returns the HTML last passed to loadDataWithBaseURL, or an empty string while the view or
     * that load is null, so wait conditions can call contains with no null check; pages loaded by
     * URL are not seen here.
     */
    static String page(WebView web) {
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void offersShowTheServersOffersWithImageAndButton() {
        AppHost app = new AppHost().launch();
        // Signs in with the seeded user from SignIn.
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        assertTrue(HomeTest.drawer(app, home, R.id.menu_user_offers) instanceof OfferFragment);
        RecyclerView list = (RecyclerView) app.view(R.id.fragment_recycler_offer_list);
        // Exactly one row must exist, and its image must be both visible and holding a drawable,
        // because the drawable may be set after the row is bound.
        app.until("the offer with its image", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.list_item_beeline_offer_image).getVisibility() == View.VISIBLE
                && ((ImageView) list.getChildAt(0).findViewById(R.id.list_item_beeline_offer_image)).getDrawable() != null);
        // The dump of all texts is the failure message, so a failure shows what was on screen.
        assertTrue(app.texts().toString(), app.shows("Консультация дежурного педиатра за 15 минут"));
        Button button = list.getChildAt(0).findViewById(R.id.list_item_beeline_offer_button);
        assertEquals("Консультация", button.getText().toString());
    }

    @Test
    public void aboutAndLicenceShowTheServersTexts() {
        // A guest can reach these pages, so the test skips login.
        AppHost app = DoctorsTest.guestHome();
        UserActivity home = app.top(UserActivity.class);
        Fragment about = HomeTest.drawer(app, home, R.id.menu_user_about);
        // The fragment is kept and its webView read on every poll, because the page loads
        // asynchronously.
        app.until("the about text", () -> page(((AboutFragment) about).webView).contains("Мелтетра: консультации врачей онлайн."));
        Fragment licence = HomeTest.drawer(app, home, R.id.menu_user_license);
        app.until("the licence text", () -> page(((LicenseFragment) licence).webView).contains("Пользовательское соглашение"));
    }

    @Test
    public void supportShowsTheServersPhoneAndContacts() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        Fragment support = HomeTest.drawer(app, home, R.id.menu_user_support);
        assertTrue(support instanceof SupportMessengersFragment);
        // The button's label is the server's phone, and the tap must use that same text in the
        // dial URI.
        Button phone = (Button) app.view(R.id.call_phone_button);
        assertEquals("+7 727 000 00 00", phone.getText().toString());
        app.click(phone);
        // app.external records the intents the app sent outside itself; the last entry is the one
        // from this tap.
        Intent dial = app.external.get(app.external.size() - 1).intent;
        // ACTION_DIAL only opens the dialer and needs no permission, unlike the ACTION_CALL that
        // the support form uses below.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 727 000 00 00", dial.getData().toString());
        assertEquals(View.VISIBLE, app.view(R.id.telegram_image).getVisibility());
        app.click(R.id.email_image);
        // The mail icon sends a mailto intent; again the newest recorded intent is the one
        // checked.
        Intent mail = app.external.get(app.external.size() - 1).intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@meltetra.example", mail.getData().toString());
    }

    /** Opens the chat of a new request of the user through the doctor's message and its pop-up. */
    static ChatActivity openChat(AppHost app, UserActivity home, String userId) {
        // The request is opened on the backend, and the doctor's message on it is what raises the
        // invitation.
        String requestId = AppHost.backend.openRequest(userId);
        AppHost.backend.doctorMessage(requestId, "Опишите, пожалуйста, жалобы");
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        // Choosing open, rather than close as on the home screen, moves into the chat.
        app.clickText(home.getString(R.string.dialog_chat_invite_open));
        // Waiting for the message text as well ensures the returned chat has loaded its history.
        app.until("the chat", () -> app.top() instanceof ChatActivity && app.shows("Опишите, пожалуйста, жалобы"));
        return (ChatActivity) app.top();
    }

    @Test
    public void supportFormFromTheChatSendsTheQuestionAboutTheRequest() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        ChatActivity chat = openChat(app, home, userId);
        // The chat's request id is the value that the subject and the sent message must carry.
        String requestId = chat.getIntent().getStringExtra("extra_request_id");
        ((Toolbar) app.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_chat_support, 0);
        // The activity can be on top before its layout exists, so the wait also needs the text
        // field.
        app.until("the support form", () -> app.top() instanceof SupportActivity && app.top().findViewById(R.id.support_text) != null);
        // Kept so the test can check later that the form closed itself after sending.
        SupportActivity form = (SupportActivity) app.top();
        // the theme is the request; a logged-in user is not asked for e-mail, name and phone
        assertEquals("Обращение по консультации " + requestId, ((EditText) app.view(R.id.support_subject)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.support_email_til).getVisibility());
        assertEquals(View.GONE, app.view(R.id.support_phone_til).getVisibility());
        // Counting messages before sending keeps the check independent of what other tests sent.
        int before = AppHost.backend.supportMessages().size();
        ((EditText) app.view(R.id.support_text)).setText("Врач не отвечает на вопрос о дозировке");
        app.click(R.id.support_submit);
        app.until("the answer", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(home.getString(R.string.support_success)));
        // The form finishes on success; accepting either flag covers whether Robolectric has
        // destroyed it yet.
        assertTrue(form.isFinishing() || form.isDestroyed());
        List<JsonObject> sent = AppHost.backend.supportMessages();
        assertEquals(before + 1, sent.size());
        // The newest message is the last in the list.
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals(userId, last.get("user_id").getAsString());
        assertEquals("Обращение по консультации " + requestId, last.get("subject").getAsString());
        assertEquals("Врач не отвечает на вопрос о дозировке", last.get("text").getAsString());
    }

    @Test
    public void supportFormRefusesAnEmptySubjectOrTextAndCallsOnceAllowed() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        openChat(app, home, AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE));
        ((Toolbar) app.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_chat_support, 0);
        app.until("the support form", () -> app.top() instanceof SupportActivity && app.top().findViewById(R.id.support_text) != null);
        int before = AppHost.backend.supportMessages().size();
        // no text
        app.click(R.id.support_submit);
        assertEquals(home.getString(R.string.toast_text_is_empty), String.valueOf(((TextInputLayout) app.view(R.id.support_text_til)).getError()));
        // text, but no subject
        ((EditText) app.view(R.id.support_subject)).setText("");
        ((EditText) app.view(R.id.support_text)).setText("Вопрос");
        app.click(R.id.support_submit);
        assertEquals(home.getString(R.string.toast_subject_is_empty), String.valueOf(((TextInputLayout) app.view(R.id.support_subject_til)).getError()));
        // After a refused submit the form stays open with the button enabled, so the user can
        // correct the input and retry.
        assertTrue(app.top() instanceof SupportActivity && app.view(R.id.support_submit).isEnabled());
        assertEquals(before, AppHost.backend.supportMessages().size());
        // the call-centre: without CALL_PHONE the permission is asked first, and the call placed once granted
        app.click(R.id.support_call_button_holder);
        // Robolectric records the permission request instead of showing the system dialog, so the
        // test reads its code and permissions and answers it by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(app.top()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // No call may have been placed before the permission is answered.
        for (ShadowActivity.IntentForResult e : app.external) assertTrue(!Intent.ACTION_CALL.equals(e.intent.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the application and then the result callback is delivered, as the
        // system does after the user allows.
        app.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Lets the work triggered by the granted result run before the recorded intents are read.
        app.settle();
        Intent call = app.external.get(app.external.size() - 1).intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+78000000000", call.getData().toString());
    }

    /** Delivers a push as Firebase would: the service started with the message's data as extras. */
    static void push(String... keyValues) {
        // This is the action Firebase uses to deliver incoming messages to the service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come as key, value pairs: push("type", "x", "request_id", "5") adds the extras
        // type=x and request_id=5; an odd count makes keyValues[i + 1] throw.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // Builds, creates and starts the service, with no flags and start id 1.
        Robolectric.buildService(DoctorFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification the shadow manager holds, including ones posted by earlier
        // steps unless they were cancelled.
        return shadowOf(nm).getAllNotifications();
    }

    /** The user taps the newest notification (its content intent starts the app). */
    static Intent tapNewest() {
        List<Notification> all = notifications();
        assertTrue("no notification", !all.isEmpty());
        Notification newest = all.get(0);
        // Starts from the first notification and takes any with a later or equal when, so among
        // equal times the last one in the list wins.
        for (Notification n : all) if (n.when >= newest.when) newest = n;
        // The content intent is a PendingIntent; the shadow exposes the Intent it wraps, which the
        // test then launches itself.
        Intent saved = shadowOf(newest.contentIntent).getSavedIntent();
        assertNotNull(saved);
        return saved;
    }

    @Test
    public void messageAndRefundPushesInTheBackgroundOpenTheChatAndTheBalance() {
        // Signs in on one host to set up the session; the tests below use new, unlaunched hosts to
        // act as the app in the background.
        SignIn.logInToHome(new AppHost().launch(), SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        String requestId = AppHost.backend.openRequest(userId);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the counts below see only this push.
        nm.cancelAll();
        AppHost app = new AppHost(); // the user left the app: no screen of it is shown
        push("type", "push_send_message", "request_id", requestId, "message", "Врач написал вам");
        assertEquals(1, notifications().size());
        // The notification's text is the message from the push data.
        assertEquals("Врач написал вам", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Launching with the tapped intent must open the chat of the pushed request.
        app.launch(tapNewest());
        app.until("the chat of the request", () -> app.top() instanceof ChatActivity
                && requestId.equals(app.top().getIntent().getStringExtra("extra_request_id")));

        // Cleared again so tapNewest picks the refund notification, which is opened on another
        // unlaunched host.
        nm.cancelAll();
        AppHost later = new AppHost();
        push("type", "push_refund", "request_id", requestId, "message", "Деньги возвращены");
        later.launch(tapNewest());
        // The refund push opens the profile activity, while the home activity beneath it switches
        // its container to the profile fragment.
        later.until("the top-up over the profile", () -> later.top() instanceof ProfileActivity
                && later.find(UserActivity.class).getSupportFragmentManager().findFragmentById(R.id.user_fragment_container) instanceof ProfileFragment);
    }

    @Test
    public void whileTheAppIsShownOnlyTheSurveyPushShowsAndOpensTheSurvey() {
        AppHost shown = new AppHost().launch();
        SignIn.logInToHome(shown, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        String requestId = AppHost.backend.openRequest(userId);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notifications left over so the emptiness check below is meaningful.
        nm.cancelAll();
        // while a screen of the app is shown, a message push shows nothing (the screen has its own live updates)
        push("type", "push_send_message", "request_id", requestId, "message", "Врач написал вам");
        assertTrue(notifications().isEmpty());
        // the after-consultation survey is asked even then
        push("type", "push_ask_after_request_finish", "request_id", requestId, "doctor_id", "1", "message", "Как прошла консультация?");
        assertEquals(1, notifications().size());
        // A fresh host opens the tapped notification, as a tap from the shade would.
        AppHost app = new AppHost();
        app.launch(tapNewest());
        app.until("the survey", () -> app.top() instanceof MineTraActivity);
    }
}
