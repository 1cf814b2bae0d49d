/*
 * Immutable event with a Severity level and a double loss rate; toString prints both, so a loss of
 * 0.05 shows as "loss: 0.05".
 */
package app.quality.events;

import app.rtc.model.Severity;

public class PacketLossEvent extends QualityEvent{
    public final Severity level;
    public final double lossRate;

    public PacketLossEvent(Severity level, double lossRate) {
        this.level = level;
        this.lossRate = lossRate;
    }

    @Override
    public String toString() {
        return "PacketLoss: level: " + level + ", loss: " + lossRate;
    }
}
