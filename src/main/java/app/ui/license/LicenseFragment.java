/*
 * Shows license HTML in a WebView inside a store-aware fragment. The HTML is read from the
 * userName field of AppState, prefixed with a stylesheet link and loaded against a fixed base URL.
 * It is loaded when the view is created and again whenever the store reports a LICENSE event.
 * Pull-to-refresh and a start with no content shown both ask ApiRequests for the dictionary, and
 * canScroll reports whether the page is scrolled down.
 */
package app.ui.license;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class LicenseFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    public WebView webView;
    public static final String TAG18 = LicenseFragment.class.getName();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_web_info, container, false);
        webView = (WebView) root.findViewById(R.id.info_webview);
        // webView must be assigned before this call, because loadLicense does nothing while
        // webView is null.
        loadLicense();
        return root;

    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle data) {

        if (event == AppState.StateEvent.LICENSE) {
            loadLicense();
        }

    }

    @Override
    public boolean canScroll() {
        // True only when the page is scrolled below its top; a missing web view counts as not
        // scrollable.
        return webView != null && webView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        new ApiRequests(getContext()).requestStuckDictionary();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.LICENSE;
    }

    /**
     * Skips silently when there is no HTML yet or no web view, so a call before the view or the
     * data exists has no effect and a later LICENSE event loads the page.
     */
    public final void loadLicense() {

        final String htmlData = AppState.getInstance().userName;
        if (htmlData != null && webView != null) {
            // The href is relative, so it resolves against the base URL passed to
            // loadDataWithBaseURL below.
            final String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"/mobile/dictionary/custom-styles/\" />";
            final String updatedHtml = ViewUtils.concat(css, htmlData);
            // Passing true also drops disk-cached files, so cached resources such as the
            // stylesheet are not reused.
            webView.clearCache(true);
            webView.loadDataWithBaseURL("https://portal.example", updatedHtml, "text/html", "UTF-8", null);
        }

    }

    public interface LicenseListener {
        void onLicenseAccepted();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof LicenseListener) {
            LicenseListener listener = (LicenseListener) context;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notifyCallAction(R.string.license_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests data only while contentShown is false, so returning to a screen that already
        // shows content sends no request.
        if (!contentShown)
            new ApiRequests(getContext()).requestStuckDictionary();
    }
}
