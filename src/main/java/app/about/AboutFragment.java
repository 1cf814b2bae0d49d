/*
 * Shows an about page in a WebView and keeps it in step with data delivered through the app's
 * store. On start, while content is not yet shown, and on every refresh, it posts a dictionary
 * request of type "about". When the store later raises the ABOUT event, loadHtml rebuilds the
 * page. loadHtml picks the HTML source by brand tag, may install a link-handling client, prefixes
 * a stylesheet link and loads the result against a fixed base URL. The host context may supply a
 * license listener that receives one specific link tap.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import app.format.LocaleDates.Brand;
import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.ui.license.LicenseFragment;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout.CanScrollCallback;
import ru.valvator.meltetra.R;

public class AboutFragment extends StoreAwareFragment implements CanScrollCallback {

    public static final String TAG = AboutFragment.class.getName();
    /**
     * Set in onAttach only when the host context implements the listener, so it stays null
     * otherwise; cleared again in onDetach.
     */
    public LicenseFragment.LicenseListener licenseListener;
    /**
     * Assigned in createContentView and null before the view exists, which is why canScroll and
     * loadHtml check it.
     */
    public WebView webView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LicenseFragment.LicenseListener) {
            licenseListener = (LicenseFragment.LicenseListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        notifyCallAction(R.string.about_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_web_info, container, false);
        webView = fragmentView.findViewById(R.id.info_webview);
        loadHtml();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // contentShown comes from the base class; the request is sent only while it is false, and
        // its answer arrives later as a store event rather than a return value.
        if (!contentShown){
            ApiRequests apiRequests = new ApiRequests(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("type", "about");
            apiRequests.sendRequest("/mobile/dictionary/get_text_for_ios/", bundle);
        }
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {
        // The reload here also requires contentShown to be true, so an ABOUT event that arrives
        // before that is ignored.
        if (contentShown && event == AppState.StateEvent.ABOUT){
            loadHtml();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        licenseListener = null;
    }

    @Override
    public boolean canScroll() {
        // True only while the page is scrolled below its top; a scrollY of 0 or a missing view
        // returns false.
        return webView != null && webView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // Sends the same request as onStart, but without the contentShown check.
        ApiRequests apiRequests = new ApiRequests(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("type", "about");
        apiRequests.sendRequest("/mobile/dictionary/get_text_for_ios/", bundle);
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.ABOUT;
    }

    public final void loadHtml() {
        String process;

        // With the first brand tag the page is a bundled asset whose text is used as a format
        // string with one fixed argument; any other brand takes the HTML from AppState's userLogin
        // field.
        if (Brand.hasTag(Brand.TELEDOC)) {
            Context context = getContext();
            String page = null;
            try {
                InputStream stream = context.getAssets().open("about.html");
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                page = new String(buffer);
            } catch (IOException e) {
                // the page stays null when the asset cannot be read
            }
            process = String.format(page, "2.13");
        } else {
            process = AppState.getInstance().userLogin;
        }
        // The client is installed before loadDataWithBaseURL so that link taps in the newly loaded
        // page go through it.
        if (Brand.hasTag(Brand.ROSTELECOM)) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both branches return true, so the WebView never navigates by itself: the
                    // agreement address is reported to licenseListener, and any other address is
                    // handed to an ACTION_VIEW intent.
                    if (url.equals("https://partner.example/privacy/agreement/")) {
                        licenseListener.onLicenseAccepted();
                        return true;
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                        return true;
                    }
                }
            });
        }

        // Nothing is loaded when there is no HTML or the view is not yet created, so an early
        // store event does nothing.
        if (process != null && webView != null){
            // prepend the app stylesheet to the page
            process = ViewUtils.concat("<link rel=\"stylesheet\" type=\"text/css\" href=\"/mobile/dictionary/custom-styles/\" />",
                    process);
            // Clearing the cache, disk files included, makes the WebView fetch the stylesheet
            // again instead of reusing a stored copy.
            webView.clearCache(true);
            // The stylesheet's relative href is resolved against this base URL.
            webView.loadDataWithBaseURL("https://service.example", process, "text/html", "UTF-8", null);
        }
    }

}
