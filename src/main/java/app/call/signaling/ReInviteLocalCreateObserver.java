/*
 * Answers a peer's re-invite once its remote description is applied. When a local description is
 * created, it logs it, queues an AcceptReInviteMessage carrying it, and then applies it to the
 * peer connection, handing over to ReInviteLocalSetObserver. A creation failure ends the re-invite
 * session at once.
 */
package app.call.signaling;

import app.rtc.Logger;
import app.rtc.core.transport.ActionQueue;
import app.util.AgeFormatter;
import signaling.message.AcceptReInviteMessage;
import signaling.message.BaseMessage;

import org.webrtc.SessionDescription;

public class ReInviteLocalCreateObserver implements SdpCreateObserver {

    /**
     * The remote-set stage, whose session gives access to the call handler, executors and peer
     * connection.
     */
    public final ReInviteRemoteSetObserver parent;

    public ReInviteLocalCreateObserver(ReInviteRemoteSetObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onCreateSuccess(SessionDescription localDescription) {
        // Work moves onto the call's own executor before any step below runs.
        this.parent.session.handler.callExecutor.executor.execute(() -> {
            Logger.debug(this.parent.session.handler.logPrefix() + "CallActionHandleReInvite: local description is created =");
            // The description body is passed to logLongMessage separately from the debug line above.
            AgeFormatter.logLongMessage(localDescription.description);

            // Send local description first
            ActionQueue queue = this.parent.session.handler.signalingQueue;
            BaseMessage message = new AcceptReInviteMessage(
                    parent.session.handler.callId,
                    null,
                    localDescription,
                    parent.session.handler.signalingParams()
            );
            // Sending is posted to the queue's own executor, so it is only scheduled here and may
            // run after setLocalDescription below has started.
            queue.callExecutor.executor.execute(() -> queue.send(message));

            // Then set local description
            this.parent.session.handler.peerConnection.setLocalDescription(localDescription, new ReInviteLocalSetObserver(this));
        });
    }

    @Override
    public void onCreateFailure(String message) {
        Logger.error(this.parent.session.handler.logPrefix() + "CallActionHandleReInvite: create local description failed");
        this.parent.session.finish();
    }

}
