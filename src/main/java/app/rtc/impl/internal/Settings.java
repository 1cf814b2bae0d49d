package app.rtc.impl.internal;

/**
 * Process-wide settings of the RTC client (RtcClient.getSettings()).
 */
public class Settings {

    /**
     * WebSocket address of the signaling server the client connects to when connect is given no
     * servers.
     */
    public String serverUrl = "";

    /**
     * Time between two call statistics reports, in milliseconds.
     */
    public long statsIntervalMs = 5000;
}
