/*
 * Callbacks that one call reports to its listener. Each callback passes the call as a
 * ConfigCallback, together with the event's data: headers, failure code and description, SIP info,
 * text, local video streams, endpoints or statistics. The ICE and audio-start callbacks carry the
 * call alone.
 */
package app.rtc.model;

import java.util.Map;

/**
 * Listener of one call's events.
 */
public interface CallListener {

    void onCallConnected(ConfigCallback call, Map<String, String> headers);

    void onCallDisconnected(ConfigCallback call, Map<String, String> headers, boolean answeredElsewhere);

    void onCallRinging(ConfigCallback call, Map<String, String> headers);

    void onCallFailed(ConfigCallback call, int code, String description, Map<String, String> headers);

    void onCallAudioStarted(ConfigCallback call);

    void onSIPInfoReceived(ConfigCallback call, String type, String content, Map<String, String> headers);

    void onMessageReceived(ConfigCallback call, String text);

    void onLocalVideoStreamAdded(ConfigCallback call, MediaId videoStream);

    void onLocalVideoStreamRemoved(ConfigCallback call, MediaId videoStream);

    void onICETimeout(ConfigCallback call);

    void onICECompleted(ConfigCallback call);

    void onEndpointAdded(ConfigCallback call, EndpointId endpoint);

    void onCallStatsReceived(ConfigCallback call, CallStats callStats);
}
