/*
 * Per-call settings: session URL, extra parameters, media flags with both enabled, and codec AUTO.
 */
package app.rtc.model;

import java.util.Map;

public class ClientConfig {

    public String sessionUrl = null;
    public Map<String, String> extraParams = null;
    public MediaFlags flags = new MediaFlags();
    public VideoCodec videoCodec = VideoCodec.AUTO;
}
