package app.chat.call;

/**
 * The hosting activity's toolbar title, set by a fragment either as text or as a string resource
 * id (BaseCallFragment.notifyCallAction).
 */
public interface PickerListener {
    void onValuePicked(String value);
    void onIndexPicked(int index);
}
