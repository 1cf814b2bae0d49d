/*
 * Runs the phone-number confirmation screen. The embedded ConfirmMobileFragment reports user
 * actions through ConfirmMobileListener, and this activity forwards them to ApiRequests: resending
 * calls the resend_sms endpoint and submitting calls verifyCode. The verification outcome comes
 * back later as a local broadcast. verifyReceiver handles it only between onStart and onStop:
 * success finishes the activity, and one specific error value opens an info dialog.
 */
package ru.valvator.doctor.ui.confirmmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.data.ApiRequests;
import app.chat.call.BaseActivity;
import app.format.LocaleDates.Brand;
import app.net.ActionReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class ConfirmMobileActivity extends BaseActivity implements ConfirmMobileFragment.ConfirmMobileListener {
    /**
     * Built with this activity as its argument; every network call triggered by the fragment's
     * callbacks goes through this one instance.
     */
    public final ApiRequests presenter = new ApiRequests(this); // presenter
    public Toolbar toolbar;

    public static void start(Activity source) {
        Intent startIntent = new Intent(source, ConfirmMobileActivity.class);
        source.startActivity(startIntent);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onResendSmsRequested() {
        // Sends a null payload to the fixed resend path; this class does not handle the reply.
        presenter.sendRequest("/mobile/user/resend_sms/", null);
    }

    @Override
    public void onCodeSubmitted(String code) {
        // Only non-empty codes arrive here, because the fragment's accept handler stops an empty
        // field before calling back.
        presenter.verifyCode(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_mobile);

        final View background = findViewById(R.id.activity_confirm_mobile_background);

        // For this brand the background view is removed from the layout, not just made invisible.
        if (Brand.hasTag(Brand.ROSTELECOM))
            background.setVisibility(View.GONE);

        // setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirm_mobile_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so the receiver never outlives the visible
        // screen; a verify result broadcast while the activity is stopped is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.intent_verify"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyReceiver);
    }

    public final BroadcastReceiver verifyReceiver = new ActionReceiver() {
        @Override
        public void handleSuccess(Context context, Intent intent) {
            finish();
        }

        @Override
        public void handleNotOk(Context context, Intent intent) {
            // Only this exact error value opens a dialog; any other error extra, or none, is
            // ignored and the screen stays open.
            if ("no_such_user_or_user_already_activated".equals(intent.getStringExtra("extra_error")))
                InfoDialogActivity.start(ConfirmMobileActivity.this, context.getString(R.string.confirm_mobile_no_such_code),
                        context.getString(R.string.dialog_activity_ok));
        }

    };
}
