/*
 * Lists the stages a call can be in: not started, started, connected and ended.
 */
package app.call.signaling;

//! Call state.
public enum CallState {
    NOT_STARTED,
    STARTED,
    CONNECTED,
    ENDED
}
