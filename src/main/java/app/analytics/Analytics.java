/*
 * Keeps one lazily created shared instance that sends sign-up and login events, each tagged with
 * the user id, to Firebase Analytics. init must run with the application before any event is
 * logged. For brands other than the two it checks, init leaves the context null, so isReady stays
 * false and both log methods do nothing.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.format.LocaleDates.Brand;
import app.util.text.ViewUtils;

public class Analytics {

    public static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Context context;

    public void init(Application app) {
        // Analytics is only enabled for these brands; otherwise context stays null
        if (Brand.hasTag(Brand.MELTETRA) || Brand.hasTag(Brand.IMEDICUS)) {
            this.context = app.getApplicationContext();
        }
    }

    public void logSignUp(String userId) {
        if (isReady()) {
            Bundle params = ViewUtils.bundleOf("user_id", userId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
        }
    }

    public void logLogin(String userId) {
        if (isReady()) {
            Bundle params = ViewUtils.bundleOf("user_id", userId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
        }
    }

    /**
     * Readiness depends only on the context, which is set solely by init for an enabled brand.
     */
    public final boolean isReady() {
        return context != null;
    }
}
