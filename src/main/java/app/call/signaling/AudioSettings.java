/*
 * Holds the audio setup for a WebRTC call: the codec name, which defaults to opus, and a
 * MediaConstraints set built in the constructor. The constructor turns the four audio-processing
 * constraints (echo cancellation, auto gain control, high-pass filter and noise suppression) all
 * on or all off, depending on disableProcessing.
 */
package app.call.signaling;

import org.webrtc.MediaConstraints;

//! Audio settings.
public class AudioSettings {
    public String codec = "opus";
    public MediaConstraints constraints;
    public boolean disableProcessing = false;
    public boolean processingEnabled = true;

    public AudioSettings() {
        // A fresh constraint set is created here. Each branch below adds all four keys to its
        // mandatory list, so the set holds exactly four entries that share one string value.
        constraints = new MediaConstraints();

        if (disableProcessing) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        } else {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        }
    }
}
