/*
 * First step of handling a re-invite: once the remote description is applied, it starts creating a
 * local description with a ReInviteLocalCreateObserver, which then goes on to set it. A failure
 * here finishes the session without sending any reply.
 */
package app.call.signaling;

import app.rtc.Logger;

public class ReInviteRemoteSetObserver implements SdpSetObserver {

    public final CallHandler.ReInviteCallback session;

    public ReInviteRemoteSetObserver(CallHandler.ReInviteCallback session) {
        this.session = session;
    }

    @Override
    public void onSetSuccess() {
        this.session.handler.callExecutor.executor.execute(() -> {
            Logger.debug(this.session.handler.logPrefix() + "CallActionHandleReInvite: remote description is set");

            // Create local description
            this.session.handler.peerConnection.createLocalDescription(new ReInviteLocalCreateObserver(this));
        });
    }

    @Override
    public void onSetFailure(String message) {
        Logger.error(this.session.handler.logPrefix() + "CallActionHandleReInvite: set remote description failed");
        this.session.finish();
    }

}
