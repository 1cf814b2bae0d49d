/*
 * Implemented by screens that can reload their content when asked.
 */
package app.chat.call;

public interface Refreshable {
    void refresh();
}
