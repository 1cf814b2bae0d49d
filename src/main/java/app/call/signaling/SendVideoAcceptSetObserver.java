/*
 * Ends the accept stage of sending video: when the remote description is applied, the send-video
 * action finishes; when applying it fails, the action fails with INTERNAL_ERROR instead.
 */
package app.call.signaling;

import app.rtc.Logger;
import app.rtc.model.ErrorCode;

public class SendVideoAcceptSetObserver implements SdpSetObserver {

    /**
     * Reaches the overall send-video action through its sendVideo field.
     */
    public final CallHandler.SendVideoCallback.SendVideoAcceptCallback stage;

    public SendVideoAcceptSetObserver(CallHandler.SendVideoCallback.SendVideoAcceptCallback stage) {
        this.stage = stage;
    }

    @Override
    public void onSetSuccess() {
        Logger.debug(this.stage.sendVideo.handler.logPrefix() + "CallActionSendVideo: accept: remote description is set");
        this.stage.sendVideo.finish();
    }

    @Override
    public void onSetFailure(String message) {
        Logger.error(this.stage.sendVideo.handler.logPrefix() + "CallActionSendVideo: accept: set remote description failed");
        this.stage.sendVideo.fail(ErrorCode.INTERNAL_ERROR);
    }

}
