/*
 * Runs after the cookie store has been cleared. It writes two cookies for the payment domain: the
 * forced language id and the session id, both read from the user preferences. Each write reports
 * to its own callback. Whichever callback finishes second loads the stored URL.
 */
package app.ui.payment.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.prefs.UserPreferences;

/**
 * ValueCallback для установки cookie
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PaymentCookieSetter implements ValueCallback<Boolean> {

    public final PaymentWebFragment fragment;
    public final UserPreferences sessionParams;
    public final String domain;
    public final String url;

    public PaymentCookieSetter(PaymentWebFragment fragment, String domain, UserPreferences sessionParams, String url){
        this.fragment = fragment;
        this.domain = domain;
        this.sessionParams = sessionParams;
        this.url = url;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        // The Boolean result of the removal is ignored, so the cookies are written whatever it
        // reports.
        CookieManager.getInstance().setCookie(domain, "force_language_id=" + sessionParams.getLocale(), new PaymentLanguageCallback(this));
        CookieManager.getInstance().setCookie(domain, "PHPSESSID=" + sessionParams.getAuthToken(), new PaymentSessionCallback(this));
    }
}
