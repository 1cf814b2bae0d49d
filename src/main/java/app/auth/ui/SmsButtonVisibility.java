/*
 * Lets a host show or hide a screen's SMS-code request button.
 */
package app.auth.ui;

public interface SmsButtonVisibility {
     void setSmsButtonHidden(boolean isHidden);
}
