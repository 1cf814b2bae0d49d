/*
 * End-to-end Robolectric tests of the chat: each test signs in through the intro, login and SMS
 * screens, opens an urgent consultation, then drives the chat while AppHost.backend plays the
 * doctor and pushes server events. The static helpers are shared with other test classes. signIn
 * and openNewChat set up the session, and requestId and userId read the current request and user.
 * tap, find, bubbleOf and attachmentCell locate views by their text or by a message's position in
 * AppState's message list. Most tests end by having the doctor cancel the request, and openNewChat
 * also closes leftover open requests before it starts.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.fragment.CancelRequestDialog;
import app.chat.fragment.SaveFileDialog;
import com.google.android.material.navigation.NavigationView;
import app.history.ClearRequestDialog;
import org.robolectric.shadows.ShadowToast;
import ru.valvator.doctor.ui.chat.RateApplicationActivity;
import ru.valvator.doctor.ui.chat.RateDoctorActivity;
import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.document.DocumentActivity;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

/**
 * Runs under Robolectric, so activities, toasts, notifications and permissions are simulated in
 * the JVM; tests share the AppState singleton and AppHost.backend, which is why every test goes
 * through a fresh sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A seeded user with money on the balance (seed.json). */
    static final String PHONE = "77015550101";

    /**
     * Starts a new app host and steps screen by screen, waiting each time for the expected
     * activity on top before touching its views, so a click never lands on the previous screen.
     */
    static AppHost signIn() {
        AppHost app = new AppHost().launch();
        app.until("the intro slides", () -> app.top() instanceof SplashActivity);
        app.click(R.id.splash_login);
        app.until("login", () -> app.top() instanceof LoginOrRegisterActivity);
        PhoneLayout phone = (PhoneLayout) app.view(R.id.phone_layout);
        // substring(1) drops the first character, so "77015550101" is typed as "7015550101"; the
        // backend lookups below still use the full PHONE.
        phone.phoneEditText.setText(PHONE.substring(1));
        app.settle();
        app.click(R.id.next_button);
        // The SMS code exists only once the backend has handled the next-button request, so the
        // test waits for it before reading and typing it; reaching UserActivity confirms the
        // login.
        app.until("the sms code", () -> AppHost.backend.lastSmsCode(PHONE) != null);
        ((EditText) app.view(R.id.keyboard_helper_view)).setText(AppHost.backend.lastSmsCode(PHONE));
        app.until("home", () -> app.top() instanceof UserActivity);
        return app;
    }

    /** Signs in and asks for an urgent pediatrician, paid from the balance; returns on the new chat. */
    static AppHost openNewChat() {
        // the on-duty doctor closes what an earlier test left open (one open urgent request at a time)
        for (String id : AppHost.backend.requestIds(userId())) {
            // Only "initiated" and "serving" count as open; requests in any other status are left
            // as they are.
            String status = AppHost.backend.requestStatus(id);
            if ("initiated".equals(status) || "serving".equals(status)) AppHost.backend.cancelByDoctor(id);
        }
        // The chat is opened as a user would: the on-duty pediatrician button, the patient card
        // picked by its shown name, the consent switch turned on, then create.
        AppHost app = signIn();
        app.click(R.id.fast_consult_pediatrician_button);
        tap(app, "Марат Оспанов");
        ((CompoundButton) app.view(R.id.create_consult_accept_switch)).setChecked(true);
        app.click(R.id.create_consult_button);
        // Both conditions are required, so callers can use the message input as soon as this
        // returns.
        app.until("the chat", () -> app.top() instanceof ChatActivity && app.top().findViewById(R.id.chat_message_input) != null);
        return app;
    }

    static String requestId() {
        // The id the app itself holds for its current consultation, so it is only meaningful after
        // openNewChat has reached the chat.
        return AppState.getInstance().consultState.requestId;
    }

    static String userId() {
        // Looked up on the backend by phone on every call rather than cached.
        return AppHost.backend.userIdByPhone(PHONE);
    }

    /** Taps the view that shows the text (the text view or its nearest parent with a click listener). */
    static void tap(AppHost app, String text) {
        // Depth-first search of the top activity's window; the first visible TextView whose text
        // contains the string wins, so a partial text such as a surname is enough.
        View v = find(app.top().getWindow().getDecorView(), text);
        // The failure message lists the texts on screen to show what was there instead.
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + app.texts());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        app.click(v);
    }

    static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never searched
        // even if one holds the text.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched in index order and the first match returns, so with repeated
            // texts the earlier one in layout order is chosen.
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Builds the body of a pushed event about one request: result.id and arguments.request_id both
     * carry the id, alongside a fixed originator id and the current time.
     */
    static JsonObject requestEvent(String requestId) {
        JsonObject result = new JsonObject();
        result.addProperty("id", requestId);
        JsonObject args = new JsonObject();
        args.addProperty("request_id", requestId);
        JsonObject fields = new JsonObject();
        fields.add("result", result);
        fields.add("arguments", args);
        fields.addProperty("event_originator_id", "101");
        // Locale.US keeps the formatted digits ASCII whatever the device's default locale is.
        fields.addProperty("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        return fields;
    }

    @Test
    public void chatWithTheDoctor() {
        AppHost app = openNewChat();
        String requestId = requestId();
        // the timeline from the server: the doctor and the request's start
        assertTrue(app.texts().toString(), app.shows("Сейткали Айгуль Маратовна") && app.shows(app.top().getString(R.string.request_initiated_on_demand)));

        ((EditText) app.view(R.id.chat_message_input)).setText("У ребёнка температура");
        app.click(R.id.chat_send_button);
        app.until("my message", () -> app.shows("У ребёнка температура"));
        // My new message starts with the unread bubble; comparing ConstantState compares the
        // drawable resource rather than the Drawable object, which is a new instance on each
        // getDrawable call.
        View myBubble = bubbleOf(app, "У ребёнка температура");
        assertEquals(drawable(app, R.drawable.blue_bubble_unread), myBubble.getBackground().getConstantState());

        AppHost.backend.doctorMessage(requestId, "Какая именно?");
        app.until("the doctor's message", () -> app.shows("Какая именно?"));
        // shown in the open chat, so marked read on the server
        app.until("marked read", () -> AppHost.backend.unreadCount(requestId) == 0);

        // The typing indicator shows as "…"; start and stop are pushed to the user as the server
        // would send them.
        AppHost.backend.pushEvent(userId(), "/mobile/user/start_typing/", requestEvent(requestId));
        app.until("the doctor typing", () -> app.shows("…"));
        AppHost.backend.pushEvent(userId(), "/mobile/user/stop_typing/", requestEvent(requestId));
        app.until("typing stops", () -> !app.shows("…"));

        // The read mark turns my bubble to the read drawable; bubbleOf is called inside the wait
        // again because the list may rebind the message to another view.
        AppHost.backend.pushEvent(userId(), "/mobile/user/mark_as_read/", requestEvent(requestId));
        app.until("the read mark", () -> drawable(app, R.drawable.blue_bubble_read)
                .equals(bubbleOf(app, "У ребёнка температура").getBackground().getConstantState()));
        // Closes the request so the next test can open a new one.
        AppHost.backend.cancelByDoctor(requestId);
    }

    @Test
    public void clearAFinishedRequestsHistory() {
        AppHost app = openNewChat();
        String requestId = requestId();
        // Taken while ChatActivity is on top, before the notice activity covers it; the same
        // toolbar is used after returning.
        Toolbar toolbar = (Toolbar) app.view(R.id.toolbar);
        // A doctor's cancel ends the request: a notice appears, and after OK the chat stays open
        // with its input disabled.
        AppHost.backend.cancelByDoctor(requestId);
        app.until("the notice", () -> app.top() instanceof InfoDialogActivity);
        tap(app, app.top().getString(R.string.dialog_activity_ok));
        app.until("the chat locked", () -> app.top() instanceof ChatActivity && !app.view(R.id.chat_message_input).isEnabled());

        // The clear item must be offered for the finished request before it is triggered through
        // the menu, as a tap would do.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_chat_clear).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_chat_clear, 0);
        app.settle();
        // The confirmation is a fragment dialog found by its tag; its positive button clears, and
        // the wait checks AppState's message list becomes empty.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) dialog(app, ClearRequestDialog.TAG);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.until("the history cleared", () -> AppState.getInstance().consultState.messages.isEmpty());
    }

    @Test
    public void rateTheDoctorAfterTheConsultation() {
        AppHost app = openNewChat();
        String requestId = requestId();
        // Completing the request, unlike cancelling it, leads to the rating screen.
        AppHost.backend.completeRequest(requestId);
        app.until("the rating screen", () -> app.top() instanceof RateDoctorActivity);
        assertTrue(app.texts().toString(), app.shows("Сейткали Айгуль Маратовна"));
        // no star chosen: refused on the screen
        app.click(R.id.rate_doctor_submit);
        assertEquals(app.top().getString(R.string.rate_doctor_wrong_resolution), ShadowToast.getTextOfLatestToast());
        ViewGroup stars = (ViewGroup) app.view(R.id.rate_doctor_star_container);
        // Child 4 is the fifth star, which the backend later records as resolution "5".
        app.click(stars.getChildAt(4));
        ((EditText) app.view(R.id.rate_doctor_comment)).setText("Спасибо, помогли");
        app.click(R.id.rate_doctor_submit);
        app.until("the ask to rate the app", () -> app.top() instanceof RateApplicationActivity);
        assertEquals("5", AppHost.backend.resolution(requestId));
    }

    @Test
    public void historyTabsOpenTheChat() {
        AppHost app = openNewChat();
        String requestId = requestId();
        // Two back presses: the chat returns to the consult screen, then that returns home.
        app.top().onBackPressed();
        app.until("the consult screen", () -> !(app.top() instanceof ChatActivity));
        app.top().onBackPressed();
        app.until("home", () -> app.top() instanceof UserActivity);
        // A doctor's message while the user is away from the chat brings up the invitation;
        // closing it leaves the message unread, so the count is 1.
        AppHost.backend.doctorMessage(requestId, "Вы на связи?");
        app.until("the invitation", () -> app.top() instanceof ChatInvitationActivity);
        tap(app, app.top().getString(R.string.dialog_chat_invite_close));
        app.until("home", () -> app.top() instanceof UserActivity);
        assertEquals(1, AppHost.backend.unreadCount(requestId));

        NavigationView drawer = ((UserActivity) app.top()).navigationView;
        // Opens the consultation history through the drawer menu, as a tap on that item would.
        drawer.getMenu().performIdentifierAction(R.id.menu_user_consults, 0);
        app.until("the history", () -> app.shows(app.top().getString(R.string.consultation_current)));
        // the request the doctor serves is in the current tab, with its unread message counted
        assertTrue(app.texts().toString(), app.texts().contains("1") && app.shows(app.top().getString(R.string.request_type_on_duty_pediatr)));
        // Tapping the row by the doctor's surname opens the chat, and showing the message there
        // marks it read on the server.
        tap(app, "Сейткали");
        app.until("the chat", () -> app.top() instanceof ChatActivity && app.shows("Вы на связи?"));
        app.until("marked read", () -> AppHost.backend.unreadCount(requestId) == 0);
    }

    @Test
    public void surveyAfterTheConsultationFromItsNotification() {
        AppHost app = openNewChat();
        String requestId = requestId();
        AppHost.backend.completeRequest(requestId);
        app.until("the rating screen", () -> app.top() instanceof RateDoctorActivity);
        // Closing the rating screen without rating goes back to the chat.
        app.click(R.id.rate_doctor_close);
        app.until("the chat", () -> app.top() instanceof ChatActivity);
        app.top().onBackPressed();
        app.until("the consult screen", () -> !(app.top() instanceof ChatActivity));
        app.top().onBackPressed();
        app.until("home", () -> app.top() instanceof UserActivity);

        // The push is fed straight to the FCM listener service created through Robolectric, with
        // the fields a server message would carry.
        android.os.Bundle push = new android.os.Bundle();
        push.putString("type", "push_ask_after_request_finish");
        push.putString("message", "Помогла ли вам консультация?");
        push.putString("request_id", requestId);
        push.putString("doctor_id", "101");
        org.robolectric.Robolectric.buildService(ru.valvator.doctor.service.firebase.DoctorFcmListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.top().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is looked up with requestId parsed as an int as its id, so the request
        // id must be numeric; its saved content intent is then launched as if tapped.
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getNotification(Integer.parseInt(requestId));
        android.content.Intent tapped = org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent();
        app.launch(tapped);
        app.until("the survey", () -> app.top() instanceof ru.valvator.doctor.ui.minetra.MineTraActivity);
        // The survey names the doctor and offers both answers; choosing yes shows the thanks and
        // sends "YES" to the backend.
        assertTrue(app.texts().toString(), app.shows("Сейткали Айгуль Маратовна") && app.shows("Нет, не помогла"));
        tap(app, "Да, консультация помогла");
        app.until("the thanks", () -> app.top() instanceof InfoDialogActivity);
        app.until("the answer sent", () -> "YES".equals(AppHost.backend.mineTraAnswer(requestId)));
    }

    /** Storage (and camera) allowed, as the user grants them on the first attach. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void attachmentsInTheChat() throws Exception {
        // Permissions are granted before the first attach, so no permission request interrupts the
        // pickers.
        AppHost app = openNewChat();
        grantStorage();
        app.click(R.id.chat_attach_button);
        DocumentsTest.attachOption(app, R.string.dialog_attach_file);
        // Answers the picker with the uri of a file just written, as the system picker would
        // return it.
        app.answer(Activity.RESULT_OK, new Intent().setData(DocumentsTest.writeFile("analysis.pdf", "%PDF-1.4 test".getBytes())));
        // A file shows as an icon cell and a picture as an image cell; shown() stays false until
        // the cell is bound with a drawable.
        app.until("the file with its icon in the chat", () -> shown(attachmentCell(app, "analysis.pdf"), R.id.item_chat_icon_body));
        app.click(R.id.chat_attach_button);
        DocumentsTest.attachOption(app, R.string.dialog_attach_gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(DocumentsTest.writeFile("xray.png", DocumentsTest.png())));
        app.until("the picture in the chat", () -> shown(attachmentCell(app, "xray.png"), R.id.item_chat_image_body));

        app.click(attachmentCell(app, "xray.png"));
        // Tapping the picture opens ImageActivity, and the shown image is checked by its intrinsic
        // width.
        app.until("the picture", () -> app.top() instanceof ImageActivity && shown(app.top().getWindow().getDecorView(), R.id.image_fragment_image));
        assertEquals(40, ((ImageView) app.view(R.id.image_fragment_image)).getDrawable().getIntrinsicWidth());
        app.top().onBackPressed();
        app.until("the chat", () -> app.top() instanceof ChatActivity);

        app.click(attachmentCell(app, "analysis.pdf"));
        // Tapping the file opens the save dialog; button1 is its positive button.
        clickInDialog(app, SaveFileDialog.TAG, android.R.id.button1);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Meltetra/analysis.pdf");
        // Waits for bytes to appear, then compares the saved copy byte for byte with what was
        // attached.
        app.until("the saved file", () -> saved.length() > 0);
        assertArrayEquals("%PDF-1.4 test".getBytes(), Files.readAllBytes(saved.toPath()));
        // requestId() is read again here; it still holds the request this test opened.
        AppHost.backend.cancelByDoctor(requestId());
    }

    /** From the chat's attach sheet to "my documents", where the user adds these files first. */
    static void myDocumentsWith(AppHost app, String... names) throws Exception {
        // Goes through the chat's attach sheet to the documents screen, where the files are first
        // added.
        grantStorage();
        app.click(R.id.chat_attach_button);
        DocumentsTest.attachOption(app, R.string.dialog_attach_document);
        app.until("my documents", () -> app.top() instanceof DocumentActivity);
        // one by one: the list refreshes after each upload, and refreshes that cross may drop some
        for (String name : names) {
            DocumentsTest.toolbarAction(app, R.id.menu_action_document_add);
            DocumentsTest.attachOption(app, R.string.dialog_attach_file);
            app.answer(Activity.RESULT_OK, new Intent().setData(DocumentsTest.writeFile(name, ("%PDF " + name).getBytes())));
            // The wait needs the new name listed and no entry still reporting isStub(), so the
            // next add starts on a settled list.
            app.until(name + " in my documents", () -> AppState.getInstance().documents.stream().anyMatch(d -> name.equals(d.userFilename))
                    && AppState.getInstance().documents.stream().noneMatch(d -> d.isStub()));
        }
    }

    /** Selects these documents (a long press on the first, then their boxes) and sends them. */
    static void sendSelected(AppHost app, String... names) {
        // Walks AppState's documents in order, taking each index as the grid's adapter position.
        List<String> wanted = Arrays.asList(names);
        RecyclerView grid = (RecyclerView) app.view(R.id.document_grid);
        boolean selecting = false;
        for (int i = 0; i < AppState.getInstance().documents.size(); i++) {
            if (!wanted.contains(AppState.getInstance().documents.get(i).userFilename)) continue;
            // Scrolls first because findViewHolderForAdapterPosition finds only laid-out rows and
            // would return null for one off screen.
            grid.scrollToPosition(i);
            app.settle();
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            // Only the first wanted document is long-pressed, which starts selection; the rest are
            // just ticked.
            if (!selecting) assertTrue(cell.performLongClick());
            selecting = true;
            app.settle();
            // The checkbox is looked up again after settling, since starting selection can rebind
            // the cell.
            CompoundButton box = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.document_item_checkbox);
            if (!box.isChecked()) box.performClick(); // a box toggles without a click listener
            app.settle();
            assertTrue(box.isChecked());
        }
        // Sending from the toolbar leads back to the chat.
        DocumentsTest.toolbarAction(app, R.id.menu_action_document_send);
        app.until("the chat", () -> app.top() instanceof ChatActivity);
    }

    @Test
    public void sendMyDocumentsToTheChat() throws Exception {
        AppHost app = openNewChat();
        myDocumentsWith(app, "referral.pdf", "blood.pdf");
        sendSelected(app, "referral.pdf", "blood.pdf");
        app.until("both in the chat", () -> attachmentCell(app, "referral.pdf") != null && attachmentCell(app, "blood.pdf") != null);
        AppHost.backend.cancelByDoctor(requestId());
    }

    @Test
    public void moreThanTenDocumentsAreRefused() throws Exception {
        AppHost app = openNewChat();
        String[] names = new String[11];
        // Eleven names, page1.pdf to page11.pdf: one more than the ten the test name allows.
        for (int i = 0; i < names.length; i++) names[i] = "page" + (i + 1) + ".pdf";
        myDocumentsWith(app, names);
        sendSelected(app, names);
        // The refusal shows as a toast.
        assertEquals(app.top().getString(R.string.toast_too_many_files), ShadowToast.getTextOfLatestToast());
        // none of them is sent
        assertTrue(AppState.getInstance().consultState.messages.stream().noneMatch(m -> m.action.startsWith("attachment_added")));
        AppHost.backend.cancelByDoctor(requestId());
    }

    /** Whether the view's image view of this id shows a picture. */
    static boolean shown(View view, int imageId) {
        // A null view counts as not shown, which covers a cell not bound yet; a drawable with zero
        // width also counts as no picture.
        Drawable d = view == null ? null : ((ImageView) view.findViewById(imageId)).getDrawable();
        return d != null && d.getIntrinsicWidth() > 0;
    }

    /** The chat's cell of the attachment with this file name, scrolled into view (null while not there). */
    static View attachmentCell(AppHost app, String name) {
        // Finds the first message whose action is "attachment_added" and whose message is the file
        // name, taking its index as the adapter position.
        List<ChatItem> items = AppState.getInstance().consultState.messages;
        RecyclerView list = (RecyclerView) app.view(R.id.chat_messages);
        for (int i = 0; i < items.size(); i++) {
            if ("attachment_added".equals(items.get(i).action) && name.equals(items.get(i).message)) {
                list.scrollToPosition(i);
                app.settle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                // Null when the row is not laid out yet, so callers inside app.until simply try
                // again.
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    static androidx.fragment.app.DialogFragment dialogFragment(AppHost app, String tag) {
        // Casts the top activity to FragmentActivity; returns null when no fragment has this tag.
        return (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static android.app.Dialog dialog(AppHost app, String tag) {
        androidx.fragment.app.DialogFragment f = dialogFragment(app, tag);
        // Fails with the on-screen texts when the fragment or its dialog is absent.
        if (f == null || f.getDialog() == null) throw new AssertionError("no dialog " + tag + " over " + app.texts());
        return f.getDialog();
    }

    static void clickInDialog(AppHost app, String tag, int id) {
        app.click(dialog(app, tag).findViewById(id));
    }

    /** The bubble of the message with the text, scrolled into view. */
    static View bubbleOf(AppHost app, String text) {
        java.util.List<ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem> items = AppState.getInstance().consultState.messages;
        for (int i = 0; i < items.size(); i++) {
            // Scrolls to every message with this exact text, so the last match ends up in view.
            if (text.equals(items.get(i).message)) ((androidx.recyclerview.widget.RecyclerView) app.view(R.id.chat_messages)).scrollToPosition(i);
        }
        app.settle();
        // The text must be on screen here; the climb stops at the item_chat_message_holder view,
        // whose background is the bubble.
        View v = find(app.top().getWindow().getDecorView(), text);
        while (v.getId() != R.id.item_chat_message_holder) v = (View) v.getParent();
        return v;
    }

    static android.graphics.drawable.Drawable.ConstantState drawable(AppHost app, int id) {
        // Resolves the resource through the top activity, so its ConstantState can be compared
        // with a view's background.
        return app.top().getDrawable(id).getConstantState();
    }
}
