/*
 * Sends __muteLocal with the string and the mute flag boxed as Boolean.
 */
package signaling.message;

public class MuteLocalMessage extends ClientMessage {
    public MuteLocalMessage(String str, boolean mute) {
        this.params.add(str);
        this.params.add(Boolean.valueOf(mute));
    }
}
