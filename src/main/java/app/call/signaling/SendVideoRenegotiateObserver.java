/*
 * Handles the local offer created when video sending needs renegotiation: it records the
 * description on the handler, logs it and sends it as a ReInviteMessage through the signaling
 * queue. A creation failure fails the send-video action with INTERNAL_ERROR.
 */
package app.call.signaling;

import app.rtc.Logger;
import app.rtc.core.transport.ActionQueue;
import app.rtc.model.ErrorCode;
import app.util.AgeFormatter;
import signaling.message.BaseMessage;
import signaling.message.ReInviteMessage;

import org.webrtc.SessionDescription;

public class SendVideoRenegotiateObserver implements SdpCreateObserver {

    public final CallHandler.SendVideoCallback sendVideo;

    public SendVideoRenegotiateObserver(CallHandler.SendVideoCallback sendVideo) {
        this.sendVideo = sendVideo;
    }

    @Override
    public void onCreateSuccess(SessionDescription localDescription) {
        // Stored before the message is queued, so the handler already holds the offer by the time
        // it goes out.
        this.sendVideo.handler.localDescription = localDescription;
        Logger.debug(this.sendVideo.handler.logPrefix() + "CallActionSendVideo: renegotiation, local description is created = ");
        AgeFormatter.logLongMessage(localDescription.description);

        ActionQueue queue = this.sendVideo.handler.signalingQueue;
        BaseMessage message = new ReInviteMessage(
                this.sendVideo.handler.callId,
                null,
                localDescription,
                this.sendVideo.handler.signalingParams()
        );
        // Only schedules the send on the queue's executor; the send-video action is not finished
        // here.
        queue.callExecutor.executor.execute(() -> queue.send(message));
    }

    @Override
    public void onCreateFailure(String message) {
        Logger.error(this.sendVideo.handler.logPrefix() + "CallActionSendVideo: renegotiation, create local description failed");
        this.sendVideo.fail(ErrorCode.INTERNAL_ERROR);
    }

}
