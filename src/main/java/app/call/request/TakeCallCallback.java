/*
 * Turns a successful take-call response into an active call session. The transport type in the
 * body selects OpenTokCall or VoxImplantCall; any other value leaves no session and nothing
 * further happens. For a known type it stores request and doctor ids, starts loading request
 * details, sets video from the consult flag and audio on, and starts the duration timer. It then
 * stores the session in consult state, notifies observers and launches the session's activity.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.call.CallController;
import app.call.OpenTokCall;
import app.call.VoxImplantCall;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.CallInfo;

public class TakeCallCallback extends ApiCallback<CallInfo> {

    public final TakeCallAction action;

    public TakeCallCallback(TakeCallAction action, Context context, String requestName) {
        super(context, requestName);
        this.action = action;
    }

    @Override
    public void onSuccessResponse(Response<CallInfo> response, Intent intent) {
        CallController session = null;
        String type = response.body().transportType;

        // The string match is exact and case-sensitive, so for example "OpenTok" would create no
        // session.
        if(type.equals("opentok")) {
            session = new OpenTokCall(String.valueOf(response.body().conversationId), response.body().requestId);
        } else if(type.equals("voximplant")) {
            session = new VoxImplantCall(String.valueOf(response.body().conversationId), response.body().requestId);
        }

        if(session != null) {
            AppState.getInstance().consultState.setRequestId(response.body().requestId);
            AppState.getInstance().consultState.setDoctorId(response.body().doctorId);

            new ApiRequests(action.context).loadRequestDetails(response.body().requestId);

            session.setVideoEnabled(AppState.getInstance().consultState.flagged);
            session.audioEnabled = true;
            // Audio is pushed to the session only if it was already marked started. For a session
            // not yet started, audioEnabled alone records the choice.
            if(session.started) {
                session.applyAudioEnabled(true);
            }
            // Start the call duration timer unless it is already running.
            CallController.CallTimer timer = session.timer;
            if(!timer.running) {
                timer.running = true;
                // The count resets only when the timer was idle; a running timer keeps its elapsed
                // time.
                timer.elapsedMillis = 0L;
                timer.handler.post(timer.tickTask);
            }
            session.started = true;
            session.applyCallInfo(response.body());
            AppState.getInstance().consultState.session = session;

            // The event fires after the session is stored, so observers reading
            // consultState.session see the new one.
            AppState.getInstance().consultState.store.notifyObservers(AppState.StateEvent.TEMP_SESSION, null);

            session.launchActivity(action.context);
        }
    }
}
