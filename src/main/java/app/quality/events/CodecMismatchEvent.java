/*
 * Immutable event pairing a Severity level with a codec string; toString renders both on one line,
 * with a null field printed as "null".
 */
package app.quality.events;

import app.rtc.model.Severity;

public class CodecMismatchEvent extends QualityEvent{
    public final Severity level;
    public final String codec;

    public CodecMismatchEvent(Severity level, String codec) {
        this.level = level;
        this.codec = codec;
    }

    @Override
    public String toString() {
        return "CodecMismatch: level: " + level + ", send codec: " + codec;
    }
}
