/*
 * Event holding only a Severity level, which is not final; toString prints it after
 * "NoAudioSignal: level: ".
 */
package app.quality.events;

import app.rtc.model.Severity;

public class NoAudioSignalEvent extends QualityEvent{
    public Severity level;


    public NoAudioSignalEvent(Severity level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "NoAudioSignal: level: " + level;
    }
}
