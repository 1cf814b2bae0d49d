package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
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
        assertTrue(AppHost.backend.doctorMessage(requestId, "Здравствуйте, чем могу помочь?") != null);
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        app.clickText(home.getString(ru.valvator.meltetra.R.string.dialog_chat_invite_open));
        app.until("the chat with the message", () -> app.top() instanceof ChatActivity && app.shows("Здравствуйте, чем могу помочь?"));
    }
}
