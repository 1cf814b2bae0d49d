/*
 * Actions the password and PIN-code screens pass to their host.
 */
package app.auth.ui;

public interface AuthCallbacks {
    void onPasswordAccessRequested();
    void onSmsCodeRequested();
    void onCodeEntered(String phone, String countryId, String code, int requestId);
    void onSupportRequested();
}
