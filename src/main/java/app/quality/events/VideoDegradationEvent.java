/*
 * Immutable record of a local video degradation: a Severity level, the target and actual widths,
 * one shared height and a step count.
 */
package app.quality.events;

import app.rtc.model.Severity;

public class VideoDegradationEvent extends QualityEvent{
    public final Severity level;
    public final int targetWidth;
    public final int height;
    public final int actualWidth;
    public final int degradationSteps;

    public VideoDegradationEvent(Severity level, int targetWidth, int height, int actualWidth, int degradationSteps) {
        this.level = level;
        this.targetWidth = targetWidth;
        this.height = height;
        this.actualWidth = actualWidth;
        this.degradationSteps = degradationSteps;
    }

    @Override
    public String toString() {
        // One height serves both sizes, so actual 640, target 1280 and height 360 print as
        // "actual: 640x360, target: 1280x360"; degradationSteps is not printed.
        return "Local video degradation: level: " + level + ", actual: " + actualWidth + "x" + height + ", target: " + targetWidth + "x" + height;
    }
}
