package app.chat.call;

/**
 * Receives a picked value either as text or as a position.
 */
public interface PickerListener {
    void onValuePicked(String value);
    void onIndexPicked(int index);
}
