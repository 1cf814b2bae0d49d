/*
 * Carries a key string that LoginEventDispatcher passes to onOneTimeKeyReady.
 */
package app.quality.events;

public class OneTimeKeyEvent extends QualityEvent{
    public final String key;

    public OneTimeKeyEvent(String key) {
        this.key = key;
    }
}
