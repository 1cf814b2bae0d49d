/*
 * Audio and video toggles, both enabled by default; ClientConfig holds one instance.
 */
package app.rtc.model;

public class MediaFlags {

    public boolean enableAudio = true;
    public boolean enableVideo = true;
}
