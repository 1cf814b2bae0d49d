/*
 * Records that the language cookie is written on the PaymentWebFragment reached through the
 * setter. If the session cookie is already written, it loads the payment URL. The flag is read and
 * set under the fragment's lock, so the page loads once, after both cookies exist.
 */
package app.ui.payment.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;

/**
 * ValueCallback для установки языка в cookie
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PaymentLanguageCallback implements ValueCallback<Boolean> {

    public final PaymentCookieSetter fragment;

    public PaymentLanguageCallback(PaymentCookieSetter fragment){
        this.fragment = fragment;
    }

    public void onLanguageCookieSet(){
        synchronized (fragment.fragment.lock) {
            fragment.fragment.languageCookieSet = true;
            if (fragment.fragment.sessionCookieSet) {
                fragment.fragment.webView.loadUrl(fragment.url);
            }
        }
    }

    @Override
    public void onReceiveValue(Boolean value) {
        onLanguageCookieSet();
    }
}
