package app.rtc.impl.internal;

/**
 * Process-wide settings of the RTC client (RtcClient.getSettings()).
 */
public class Settings {

    /**
     * WebSocket address of the signaling server the client connects to when connect is given no
     * servers.
     */
    public String serverUrl = "ws://127.0.0.1:8090/platform";

    /**
     * Time between two call statistics reports, in milliseconds.
     */
    public long statsIntervalMs = 5000;
}
