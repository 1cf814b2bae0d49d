/*
 * Immutable quality event recording a Severity level with the target and actual bandwidth as
 * doubles; the code fixes no unit for them.
 */
package app.quality.events;

import app.rtc.model.Severity;

public class LowBandwidthEvent extends QualityEvent{
    public final Severity level;
    public final double targetBandwidth;
    public final double actualBandwidth;

    public LowBandwidthEvent(Severity level, double targetBandwidth, double actualBandwidth) {
        this.level = level;
        this.targetBandwidth = targetBandwidth;
        this.actualBandwidth = actualBandwidth;
    }

    @Override
    public String toString() {
        // Prints actual before target; for example actual 250.0 and target 500.0 appear as
        // "actual: 250.0, target: 500.0".
        return "LowBandwidth: level: " + level + ", actual: " + actualBandwidth + ", target: " + targetBandwidth;
    }
}
