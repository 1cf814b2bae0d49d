package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.webrtc.SurfaceViewRenderer;

import app.call.CallController;
import app.call.OpenTokCall;
import app.call.VoxImplantCall;
import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.doctor.service.firebase.DoctorFcmListenerService;
import ru.valvator.doctor.ui.call.CallDialogActivity;
import ru.valvator.doctor.ui.call.OpentokActivity;
import ru.valvator.doctor.ui.call.VoxImplantActivity;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.meltetra.R;

/** J33 incoming call, J34 OpenTok call, J35 VoxImplant call. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    static final String PHONE = "77001234567";
    static final String DOCTOR = "Жумабеков Ерлан Серикович";

    /** Logs in by SMS code through the screens as the seeded user, who has an open consultation. */
    static AppHost signedInWithRequest() throws InterruptedException {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PHONE);
        String user = AppHost.backend.userIdByPhone(PHONE);
        // The open request's id is kept in the static field so later steps, such as the push test,
        // can refer to it.
        request = AppHost.backend.openRequest(user);
        // The test fails here if the app's socket is not connected in time, since a call rings
        // through a socket event.
        assertTrue("the app's socket", AppHost.backend.awaitSocket(user, 10000));
        return app;
    }

    static String live;
    static String request;

    /** Plays the doctor calling the user. */
    static String call(String user, boolean video, String transport) {
        // The id is recorded before it is returned, so endLeftoverCall can end the call even when
        // a later assertion fails.
        return live = AppHost.backend.startCall(user, video, transport);
    }

    /** The backend lives as long as the JVM: a call a failed test left open is ended. */
    @After
    public void endLeftoverCall() {
        if (live != null) AppHost.backend.endCall(live);
        // Clearing the field keeps the next test from ending a call twice.
        live = null;
    }

    /** Plays the user tapping "Allow" on the system's permission dialog the top screen asked for. */
    static void allowPermissions(AppHost app) {
        app.until("the permission dialog", () -> shadowOf(app.top()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        // Permissions are granted on the application first so that later permission checks by the
        // app pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as allowed.
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        app.settle();
    }

    static String timer(AppHost app) {
        return ((TextView) app.view(R.id.toolbar_timer_view)).getText().toString();
    }

    static CallController session() {
        // The consult state's session is null once a call has ended, which the end-of-call waits
        // rely on.
        return AppState.getInstance().consultState.session;
    }

    /** J33: the doctor's call rings (socket event); declining drops it, "to chat" drops it and opens the chat. */
    @Test
    public void incomingCallRingsAndIsDeclinedOrMovedToChat() throws Exception {
        AppHost app = signedInWithRequest();
        String user = AppHost.backend.userIdByPhone(PHONE);

        String first = call(user, true, "opentok");
        app.until("the ring screen", () -> app.top() instanceof CallDialogActivity);
        assertTrue(app.texts().toString(), app.shows(DOCTOR));
        // Declining on the ring screen must close it and mark the conversation dropped in the
        // backend.
        app.click(R.id.call_dialog_drop);
        app.until("the ring screen closed", () -> !(app.top() instanceof CallDialogActivity));
        assertEquals("dropped", AppHost.backend.conversationStatus(first));

        String second = call(user, false, "opentok");
        app.until("the ring screen", () -> app.top() instanceof CallDialogActivity);
        // Choosing chat also drops the call, but it opens the consultation's chat instead.
        app.click(R.id.call_dialog_take_chat);
        app.until("the chat", () -> app.top() instanceof ChatActivity);
        assertEquals("dropped", AppHost.backend.conversationStatus(second));

        String missed = call(user, false, "opentok");
        app.until("the ring screen", () -> app.top() instanceof CallDialogActivity);
        AppHost.backend.endCall(missed); // the doctor gives up before the user answers
        app.until("the ring screen closed", () -> !(app.top() instanceof CallDialogActivity));
        // A call the doctor ends before any answer ends up missed, not dropped.
        assertEquals("missed", AppHost.backend.conversationStatus(missed));
    }

    /** J33 from the push: with the app closed, the push of a call opens it on the ring screen. */
    @Test
    public void pushOfACallOpensTheAppRinging() throws Exception {
        signedInWithRequest();
        String user = AppHost.backend.userIdByPhone(PHONE);
        AppHost closed = new AppHost(); // the app's process without a screen or a socket
        String conv = call(user, true, "opentok");
        Intent push = new Intent()
                .putExtra("type", "push_incoming_doctor_call")
                .putExtra("conversation_id", conv)
                .putExtra("request_id", request)
                .putExtra("message", DOCTOR);
        // The push is delivered as the start intent of the FCM listener service, with extras for
        // the call type, conversation, request and caller's name.
        Robolectric.buildService(DoctorFcmListenerService.class, push).create().startCommand(0, 1);
        // The ring screen must appear in the host that never launched a screen.
        closed.until("the ring screen", () -> closed.top() instanceof CallDialogActivity);
        assertTrue(closed.shows(DOCTOR));
    }

    /** J33 from the poll: a call started while the app was closed rings when the app is opened. */
    @Test
    public void callStartedWhileTheAppWasClosedRingsOnOpening() throws Exception {
        signedInWithRequest();
        String user = AppHost.backend.userIdByPhone(PHONE);
        AppHost reopened = new AppHost(); // a new process: no socket until it starts
        String conv = call(user, false, "opentok");
        // The call exists before this host starts, so it rings only once the app, on opening,
        // finds it by polling.
        reopened.launch();
        reopened.until("the ring screen", () -> reopened.top() instanceof CallDialogActivity);
        assertTrue(reopened.shows(DOCTOR));
        // Ringing alone leaves the conversation's status at initiated.
        assertEquals("initiated", AppHost.backend.conversationStatus(conv));
    }

    /** J33 accept + J34: an OpenTok call with its controls; the doctor's side hanging up ends it. */
    @Test
    public void openTokCallRunsItsControlsAndEndsWhenTheDoctorHangsUp() throws Exception {
        AppHost app = signedInWithRequest();
        String user = AppHost.backend.userIdByPhone(PHONE);
        String conv = call(user, true, "opentok");
        app.until("the ring screen", () -> app.top() instanceof CallDialogActivity);
        app.click(R.id.call_dialog_take_video);
        app.until("the call screen", () -> app.top() instanceof OpentokActivity);
        // Permissions are granted before the call is checked, since the call screen asks for them
        // on start.
        allowPermissions(app);
        // Answering with video marks the conversation taken in the backend.
        assertEquals("taken", AppHost.backend.conversationStatus(conv));
        OpenTokCall call = (OpenTokCall) session();
        app.until("the doctor's video", () -> call.subscriber != null && call.publisher != null);
        String started = timer(app);
        // The timer must change from its first reading and then show minutes and seconds as two
        // digits each.
        app.until("the timer running", () -> !timer(app).isEmpty() && !timer(app).equals(started));
        assertTrue(timer(app), timer(app).matches("\\d\\d:\\d\\d"));

        app.click(R.id.rtc_manage_switch_audio);
        // Audio and camera toggles are checked on the OpenTok session itself; the camera is turned
        // off and then back on.
        assertFalse(call.audioEnabled);
        app.click(R.id.rtc_manage_switch_camera);
        assertFalse(call.publisher.getPublishVideo());
        app.click(R.id.rtc_manage_switch_camera);
        assertTrue(call.publisher.getPublishVideo());
        app.click(app.top(OpentokActivity.class).publisherOverlay); // switch camera

        app.click(R.id.rtc_manage_show_chat);
        app.until("the chat", () -> app.top() instanceof ChatActivity);
        app.top().onBackPressed();
        // Opening the chat from a call and pressing back returns to the same call screen.
        app.until("back to the call", () -> app.top() instanceof OpentokActivity);

        AppHost.backend.endCall(conv);
        // Once the backend ends the call, the app must return to the chat with no session, and the
        // conversation must be finished.
        app.until("the call ended", () -> app.top() instanceof ChatActivity && session() == null);
        assertEquals("finished", AppHost.backend.conversationStatus(conv));
    }

    /** J35: a VoxImplant call logs in with the backend's key, connects with local and remote video; hang up ends it. */
    @Test
    public void voxImplantCallConnectsWithBothVideosAndHangsUp() throws Exception {
        AppHost app = signedInWithRequest();
        String user = AppHost.backend.userIdByPhone(PHONE);
        String conv = call(user, true, "voximplant");
        app.until("the ring screen", () -> app.top() instanceof CallDialogActivity);
        // For a VoxImplant call the take_holder view is gone from the ring screen, yet the video
        // answer button is still clicked.
        assertEquals(View.GONE, app.view(R.id.call_dialog_take_holder).getVisibility());
        app.click(R.id.call_dialog_take_video);
        app.until("the call screen", () -> app.top() instanceof VoxImplantActivity);
        allowPermissions(app);
        // The backend must see the VoxImplant call connected before the video views are read.
        app.until("the call connected", () -> AppHost.backend.voxCallConnected(conv));
        VoxImplantActivity screen = app.top(VoxImplantActivity.class);
        SurfaceViewRenderer local = (SurfaceViewRenderer) app.view(R.id.local_video_view);
        SurfaceViewRenderer remote = (SurfaceViewRenderer) app.view(R.id.remote_video_view);
        // Both renderers must have received at least one frame, showing that local and remote
        // video are flowing.
        app.until("both videos", () -> local.getFramesReceived() > 0 && remote.getFramesReceived() > 0);
        String started = timer(app);
        app.until("the timer running", () -> !timer(app).equals(started));

        VoxImplantCall call = (VoxImplantCall) session();
        app.click(R.id.rtc_manage_switch_audio);
        assertFalse(call.audioEnabled);
        int facing = call.cameraFacing;
        // Tapping the local preview switches the camera, so its facing must differ from before the
        // tap.
        app.click(screen.localOverlay);
        assertNotEquals(facing, call.cameraFacing);
        app.click(R.id.rtc_manage_switch_camera);
        // Turning the camera off shows the local avatar in place of the video.
        app.until("the local video off", () -> screen.localAvatar.getVisibility() == View.VISIBLE);
        app.click(R.id.rtc_manage_show_chat);
        app.until("the chat", () -> app.top() instanceof ChatActivity);
        app.top().onBackPressed();
        app.until("back to the call", () -> app.top() instanceof VoxImplantActivity);
        // The remote renderer is looked up again after returning from the chat, and fresh frames
        // are awaited on the view now on screen.
        SurfaceViewRenderer remoteAgain = (SurfaceViewRenderer) app.view(R.id.remote_video_view);
        app.until("the doctor's video again", () -> remoteAgain.getFramesReceived() > 0);

        app.click(R.id.rtc_manage_end_call);
        app.until("the call ended", () -> app.top() instanceof ChatActivity && session() == null);
        assertEquals("finished", AppHost.backend.conversationStatus(conv));
        // After hanging up, the conversation is finished and the backend no longer reports the
        // VoxImplant call connected.
        assertFalse(AppHost.backend.voxCallConnected(conv));
    }
}
