/*
 * Records that the session cookie is written on the PaymentWebFragment reached through the setter.
 * If the language cookie is already written, it loads the payment URL. Working under the
 * fragment's lock means only the later of the two callbacks triggers the load.
 */
package app.ui.payment.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;

/**
 * ValueCallback для установки идентификатора сессии в cookie
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PaymentSessionCallback implements ValueCallback<Boolean> {

    public final PaymentCookieSetter fragment;

    public PaymentSessionCallback(PaymentCookieSetter fragment) {
        this.fragment = fragment;
    }

    public void onSessionCookieSet(){
        synchronized (fragment.fragment.lock) {
            fragment.fragment.sessionCookieSet = true;
            if (fragment.fragment.languageCookieSet) {
                fragment.fragment.webView.loadUrl(fragment.url);
            }
        }
    }

    @Override
    public void onReceiveValue(Boolean value) {
        onSessionCookieSet();
    }
}
