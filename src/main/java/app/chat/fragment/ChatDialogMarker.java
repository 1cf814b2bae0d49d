/*
 * Marker interface that declares no methods, so implementing it adds no behaviour.
 */
package app.chat.fragment;

public interface ChatDialogMarker {

}
