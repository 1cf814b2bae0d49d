package app.rtc.device;

import java.util.List;

/**
 * Receives the audio route changes of AudioDeviceManager.
 */
public interface DeviceObserver {

    void onAudioDeviceChanged(AudioRoute device);

    void onAudioDeviceListChanged(List<AudioRoute> devices);
}
