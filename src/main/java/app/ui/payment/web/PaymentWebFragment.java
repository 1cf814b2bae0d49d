/*
 * Shows the payment page in a WebView that outlives the fragment's views, and tells the host when
 * the page navigates to a finish address. setupWebView configures the WebView and records the
 * order id as the last query. It then either loads the payment URL directly, or clears all cookies
 * and lets PaymentCookieSetter and its two callbacks write cookies before the load. The lock and
 * the two flags are shared with those callbacks. While attached, the fragment is registered with
 * AppState and runs setup again when pay page content changes.
 */
package app.ui.payment.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.prefs.UserPreferences;

import ru.valvator.meltetra.R;

/**
 * Отображает веб-страницу оплаты
 */

public class PaymentWebFragment extends Fragment implements AppState.StateListener {

    public static final String TAG = PaymentWebFragment.class.getName();

    public WebView webView;
    /**
     * Set only when the host context implements PaymentFinishListener, so it may be null. It is
     * cleared in onDetach.
     */
    public PaymentFinishListener listener;
    /**
     * Guards both cookie flags. Each callback sets its own flag and checks the other under this
     * lock, so two callbacks finishing close together cannot both miss the load.
     */
    public final Object lock = new Object();
    public boolean languageCookieSet = false;
    public boolean sessionCookieSet = false;

    public PaymentWebFragment() {
        // The instance is retained across configuration changes, so the WebView field and its page
        // survive. onCreateView reuses that WebView instead of building a new one.
        this.setRetainInstance(true);
    }

    @Override
    public void onStateChanged(AppState.StateEvent type, Bundle extras) {
        switch (type) {
            case TEMP_PAY_PAGE_CONTENT:
                // The event can arrive before onCreateView has built the WebView. In that case
                // setup is left to onCreateView.
                if (webView != null) {
                    setupWebView();
                }
                break;
        }
    }

    public final void setupWebView() {
        //noinspection SetJavaScriptEnabled
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri siteUri = Uri.parse("https://payments.example");
                Uri reqUri = Uri.parse(url);
                String siteHost = siteUri.getHost();
                String reqHost = reqUri.getHost();
                if (siteHost.equals(reqHost)) {
                    if (url.contains("/payment-finished/") && listener != null) {
                        listener.onPaymentFinished();
                    }
                    return true;
                }
                return false;
            }
        });
        AppState.getInstance().views.lastQuery = AppState.getInstance().views.paymentInfo.orderId;

        String url = AppState.getInstance().views.paymentInfo.url;
        webView.clearCache(true);
        // Cookies are prepared only on Lollipop and later, where removeAllCookies takes a
        // callback, and only for the MELTETRA brand. Otherwise the URL loads with whatever cookies
        // are already present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
            UserPreferences userPrefs = new UserPreferences(webView.getContext());
            String domain = Uri.parse(url).getHost();
            // Both flags are reset before the new cookie chain starts. This stops true values left
            // from an earlier setup from triggering an early load.
            synchronized (lock) {
                languageCookieSet = false;
                sessionCookieSet = false;
            }
            // cookies are set once the old ones are removed, the page loads after both are set
            CookieManager.getInstance().removeAllCookies(new PaymentCookieSetter(this, domain, userPrefs, url));
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PaymentFinishListener)
            this.listener = (PaymentFinishListener) context;
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_retain, container, false);
        LinearLayout testLayout = (LinearLayout) view.findViewById(R.id.fragment_web_view_retain_holder);
        // The WebView is built only once per retained instance. Later view recreations attach the
        // same WebView.
        if (webView == null) {
            webView = new WebView(getActivity());
            setupWebView();
        }
        // The holder is emptied first so the WebView is not added to it twice.
        testLayout.removeAllViews();
        testLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView has to leave its old parent here. A View can have only one parent, so adding
        // it to the next holder would otherwise fail.
        if (getRetainInstance() && (webView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // This pairs with the add in onAttach, so state events stop reaching a detached fragment.
        AppState.getInstance().listeners.remove(this);
    }

    public interface PaymentFinishListener {
        void onPaymentFinished();
    }
}
