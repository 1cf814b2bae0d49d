/*
 * Covers the websocket that carries live events after login. It checks a doctor's message reaching
 * the invitation pop-up, reconnection after the socket drops while the service is briefly
 * unreachable, and logout when the server refuses the session. The backend controls the socket
 * from the test side by dropping connections, refusing them and expiring sessions. networkReturns
 * broadcasts the connectivity change that prompts the app to reconnect. Each test first waits
 * until the backend sees the user's socket, since events sent earlier would have no connection to
 * travel on.
 */
package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.WebSocketClient;
import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.doctor.service.firebase.DoctorFcmListenerService;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.user.UserActivity;

/** J52: live updates on the websocket. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {

    @Test
    public void afterLoginTheSocketCarriesTheDoctorsMessageToItsPopUpAndTheChat() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        app.until("the socket with the user's session", () -> AppHost.backend.isConnected(userId));
        String requestId = AppHost.backend.openRequest(userId);
        // A null result from doctorMessage fails here, instead of later as a wait for a pop-up
        // that never comes.
        assertTrue(AppHost.backend.doctorMessage(requestId, "Здравствуйте, чем могу помочь?") != null);
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        app.clickText(home.getString(ru.valvator.meltetra.R.string.dialog_chat_invite_open));
        app.until("the chat with the message", () -> app.top() instanceof ChatActivity && app.shows("Здравствуйте, чем могу помочь?"));
    }

    /** The system announces that the network is back (as after the connection was lost). */
    static void networkReturns() {
        // Sent to the whole application, so any receiver registered for CONNECTIVITY_ACTION hears
        // it, as after a real network change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void whenTheSocketDropsTheAppReconnectsWithItsSessionOnceTheServiceIsBack() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        app.until("the socket with the user's session", () -> AppHost.backend.isConnected(userId));
        // At least one of the user's sockets must have been open for the drop to mean anything.
        assertTrue(AppHost.backend.dropSockets(userId) >= 1);
        // Waits on the client's own state, so a later connection cannot be mistaken for the old
        // socket.
        app.until("the app to let the closed socket go", () -> !WebSocketClient.isConnected());
        // the phone's network returns before the service does: the failed attempts are retried
        int dropped = AppHost.backend.droppedSockets();
        AppHost.backend.setReachable(false);
        try {
            networkReturns();
            // Two more dropped connections than before show that a failed attempt was followed by
            // at least one retry.
            app.until("a failed attempt to be retried", () -> AppHost.backend.droppedSockets() >= dropped + 2);
        } finally {
            // Reachability is restored even if the wait times out, so the shared static backend is
            // not left refusing later connections.
            AppHost.backend.setReachable(true);
        }
        app.until("the socket with the user's session again", () -> AppHost.backend.isConnected(userId));
        String requestId = AppHost.backend.openRequest(userId);
        AppHost.backend.doctorMessage(requestId, "Вы снова на связи?");
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        app.clickText(home.getString(ru.valvator.meltetra.R.string.dialog_chat_invite_open));
        app.until("the chat with the message", () -> app.top() instanceof ChatActivity && app.shows("Вы снова на связи?"));
    }

    @Test
    public void aSessionTheServerRefusesLogsTheUserOutToTheLoginScreen() {
        AppHost app = new AppHost().launch();
        // Firebase has given this phone its push token (as it does on a phone's first start)
        Robolectric.buildService(DoctorFcmListenerService.class,
                new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "fcm-token-live-181")).create().startCommand(0, 1);
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        String userId = AppHost.backend.userIdByPhone(SignIn.SEEDED_PHONE);
        app.until("the socket with the user's session", () -> AppHost.backend.isConnected(userId));
        AppHost.backend.doctorMessage(AppHost.backend.openRequest(userId), "Добрый день");
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        app.clickText(home.getString(ru.valvator.meltetra.R.string.dialog_chat_invite_open));
        app.until("the open chat", () -> app.top() instanceof ChatActivity && app.shows("Добрый день"));
        // with the chat open, the server ends the session, then the connection is lost and comes back
        AppHost.backend.dropSockets(userId);
        // The socket is dropped and then the session expired, so the reconnection after the
        // network returns presents a session the server refuses.
        AppHost.backend.expireSessions(userId);
        app.until("the app to let the closed socket go", () -> !WebSocketClient.isConnected());
        networkReturns();
        // The refusal appears as an info dialog with the cannot-connect text, shown over the login
        // screen.
        app.until("the message over the login screen", () -> app.top() instanceof InfoDialogActivity
                && app.shows(home.getString(ru.valvator.meltetra.R.string.toast_cant_connect_to_server)));
        // The app-wide state must be logged out as well.
        assertFalse(AppState.getInstance().logged);
        // Confirming the dialog leaves the login screen on top.
        app.click(ru.valvator.meltetra.R.id.dialog_activity_btn_ok);
        app.until("the login screen", () -> app.top() instanceof LoginOrRegisterActivity);
    }
}
