/*
 * Shows the conditions text in a WebView using the same request-then-event pattern as the about
 * screen. Start and refresh post a dictionary request of type "conditions", and the CONDITIONS
 * store event triggers loadHtml. loadHtml reads AppState's userEmail field as the HTML, prefixes a
 * stylesheet link and loads it against a fixed base URL. No brand switch or link handler is
 * applied.
 */
package app.conditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout.CanScrollCallback;
import ru.valvator.meltetra.R;

public class ConditionsFragment extends StoreAwareFragment implements CanScrollCallback {

    public static final String TAG = ConditionsFragment.class.getName();

    /**
     * Set in createContentView; canScroll and loadHtml treat null as meaning there is no view yet.
     */
    public WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        notifyCallAction(R.string.license_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_info, container, false);
        webView = view.findViewById(R.id.info_webview);
        loadHtml();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request goes out only while contentShown is false, and its reply comes back as a
        // CONDITIONS event.
        if (!contentShown) {
            ApiRequests apiRequests = new ApiRequests(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("type", "conditions");
            apiRequests.sendRequest("/mobile/dictionary/get_text_for_ios/", bundle);
        }
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {
        // Reloads on every CONDITIONS event, whether or not contentShown is set.
        if (event == AppState.StateEvent.CONDITIONS)
            loadHtml();
    }

    @Override
    public boolean canScroll() {
        // Returns false when the page sits at its top (scrollY 0) or when the view is missing.
        return webView != null && webView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // Repeats the onStart request without the contentShown check.
        ApiRequests apiRequests = new ApiRequests(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("type", "conditions");
        apiRequests.sendRequest("/mobile/dictionary/get_text_for_ios/", bundle);
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.CONDITIONS;
    }

    public final void loadHtml() {
        String htmlLink = AppState.getInstance().userEmail;
        // Nothing is loaded until both the HTML and the view exist.
        if (htmlLink != null && webView != null) {
            // prepend the app stylesheet to the page
            htmlLink = ViewUtils.concat("<link rel=\"stylesheet\" type=\"text/css\" href=\"/mobile/dictionary/custom-styles/\" />",
                    htmlLink);
            // The cache is cleared so the stylesheet is fetched anew; its relative href resolves
            // against the base URL on the next line.
            webView.clearCache(true);
            webView.loadDataWithBaseURL("https://service.example", htmlLink, "text/html", "UTF-8", null);
        }
    }
}
