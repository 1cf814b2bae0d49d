/*
 * Last step of the re-invite answer: whether applying the local description succeeds or fails, it
 * logs the outcome and finishes the session, so both paths end the same way.
 */
package app.call.signaling;

import app.rtc.Logger;

public class ReInviteLocalSetObserver implements SdpSetObserver  {

    /**
     * Reaches the session through the create stage's own parent.
     */
    public final ReInviteLocalCreateObserver parent;

    public ReInviteLocalSetObserver(ReInviteLocalCreateObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onSetSuccess() {
        Logger.info(this.parent.parent.session.handler.logPrefix() + "CallActionHandleReInvite: local description is set");
        this.parent.parent.session.finish();
    }

    @Override
    public void onSetFailure(String message) {
        Logger.error(this.parent.parent.session.handler.logPrefix() + "CallActionHandleReInvite: set local description failed");
        this.parent.parent.session.finish();
    }

}
