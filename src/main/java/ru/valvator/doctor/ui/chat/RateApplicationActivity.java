/*
 * Shows a three-button prompt asking the user to rate the app. The answer is kept in the private
 * "user_preferences" file under "is_app_rated", which startIfNotRated reads to decide whether to
 * show the prompt at all. Ok opens the store page through openMarket, No just closes, and Never
 * sets the flag so the prompt is not offered again. setupButtons attaches listener objects built
 * with this activity, and the static handlers take the activity as a parameter.
 */
package ru.valvator.doctor.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import app.chat.call.NoTitleActivity;
import app.chat.fragment.RateAppFirstClickListener;
import app.chat.fragment.RateAppSecondClickListener;
import app.chat.fragment.RateAppThirdClickListener;

import ru.valvator.meltetra.R;

/**
 * Activity for application rate menu
 */
public class RateApplicationActivity extends NoTitleActivity {

    public Button mOkButton;
    public Button mNoButton;
    public Button mNeverButton;

    /**
     * No finish call is needed here, because openMarket finishes the activity on every path.
     */
    public static void onOkClick(RateApplicationActivity activity) {
        activity.openMarket();
    }

    public static void onNoClick(RateApplicationActivity activity) {
        activity.finish();
    }

    /**
     * Sets the flag to true even though no rating was given, which only stops further prompts.
     * apply() writes in the background, and finish does not wait for it.
     */
    public static void onNeverClick(RateApplicationActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                "user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_app_rated", true);
        editor.apply();

        activity.finish();
    }

    /**
     * This code checks app on installed on the phone
     * if this package is installed it opens it in activity
     * otherwise it opens in browser
     */
    public final void openMarket() {
        // First tries the market: scheme, which only an installed store app handles.
        // getPackageName makes the link point at this app's own listing.
        Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        boolean isPackageLaunched;
        try {
            startActivity(goToMarketIntent);
            isPackageLaunched = true;
            // mark the app as rated so the rate dialog is not shown again
            final SharedPreferences preferences = getSharedPreferences(
                    "user_preferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_app_rated", true);
            editor.apply();
        } catch (ActivityNotFoundException notFoundException) {
            // No store app handled the link, so the code falls through to the web page.
            isPackageLaunched = false;
        }
        // A successful web launch leaves the flag unchanged, so only a market launch marks the app
        // as rated.
        if (!isPackageLaunched) {
            goToMarketIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName()));
            try {
                startActivity(goToMarketIntent);
            } catch (ActivityNotFoundException notFoundException) {
                // Neither a store app nor a browser could open the link. The user is told, and the
                // flag is reset to false so startIfNotRated can show the prompt again.
                Toast.makeText(this, R.string.rate_application_market_not_found, Toast.LENGTH_LONG)
                        .show();
                final SharedPreferences preferences = getSharedPreferences(
                        "user_preferences", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_app_rated", false);
                editor.apply();
            }

        }
        // Runs on every path, whether or not anything was opened.
        finish();
    }

    /**
     * Needs the layout to be set first because it looks up views by id. It is called again from
     * onNewIntent, which replaces the listeners with new ones.
     */
    public final void setupButtons() {
        mOkButton = (Button) findViewById(R.id.rate_app_activity_btn_ok);
        mNoButton = (Button) findViewById(R.id.rate_app_activity_btn_no);
        mNeverButton = (Button) findViewById(R.id.rate_app_activity_btn_never);

        mOkButton.setOnClickListener(new RateAppFirstClickListener(this));
        mNoButton.setOnClickListener(new RateAppSecondClickListener(this));
        mNeverButton.setOnClickListener(new RateAppThirdClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);

        // 0 - for a transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setupButtons();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // created the activity.
        setIntent(intent);
        setupButtons();
    }

    public static void startIfNotRated(final Context context)
    {
        final boolean rated = context.getSharedPreferences(
                "user_preferences", Context.MODE_PRIVATE)
                .getBoolean("is_app_rated", false);
        // With no stored value the default is false, so on a first run the prompt is shown.
        if (!rated)
        {
            Intent intent = new Intent(context, RateApplicationActivity.class);
            // Android requires a new task when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
