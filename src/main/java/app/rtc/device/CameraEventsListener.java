/*
 * Two failure callbacks carry a reason, and the switch outcome tells whether the front camera is
 * now active.
 */
package app.rtc.device;

/**
 * Reports camera failures and the result of a camera switch.
 */
public interface CameraEventsListener {

    void onCameraError(String reason);

    void onCameraDisconnected();

    void onCameraSwitchDone(boolean frontCamera);

    void onCameraSwitchError(String reason);
}
