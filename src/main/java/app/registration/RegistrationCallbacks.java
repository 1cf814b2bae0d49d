/*
 * Host-activity hooks the registration fragments call to dismiss or skip a step.
 */
package app.registration;

public interface RegistrationCallbacks {

    void onDismiss();

    void onSkip();
}
