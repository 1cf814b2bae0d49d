/*
 * On success, copies the upgrade response's title and message into the broadcast intent supplied
 * by ApiCallback. It then logs a subscription_doctor_plus event, but only while analytics is
 * ready.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Response;

import app.analytics.Analytics;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.MeltetraProgramUpgrade;

public class MeltetraUpgradeCallback extends ApiCallback<MeltetraProgramUpgrade> {

    public MeltetraUpgradeCallback(MeltetraUpgradeHandler handler, Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void onSuccessResponse(Response<MeltetraProgramUpgrade> response, Intent broadcastIntent) {
        Intent intent = broadcastIntent;
        intent.putExtra("extra_update_title", response.body().title);
        intent.putExtra("extra_update_message", response.body().message);

        // MeltetraUpgradeHandler uses this one callback for both adding and removing the upgrade,
        // so the event is logged in either case.
        Analytics analytics = Analytics.getInstance();
        if (analytics.isReady()) {
            FirebaseAnalytics fba = FirebaseAnalytics.getInstance(analytics.context);
            fba.logEvent("subscription_doctor_plus", null);
        }
    }
}
