/*
 * Shows a waiting screen after a payment until one of two local broadcasts arrives. A
 * payment-received broadcast closes it quietly; a payment-error broadcast marks a failure, so that
 * closing shows an error dialog. startAwaiting posts timeoutRunnable on a shared static Handler.
 * Unless stopAwaiting removes it first, that runnable sends the error broadcast itself through the
 * application context kept in appContext. The receivers are registered only between onStart and
 * onStop, and back presses are ignored.
 */
package ru.valvator.doctor.ui.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.call.NoTitleActivity;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class PaymentAwaitingActivity extends NoTitleActivity {
    /**
     * Static, so the timeout posted in startAwaiting, before any instance exists, can be removed
     * by whichever instance calls stopAwaiting.
     */
    public final static Handler handler = new Handler();
    public final static Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("ru.valvator.mobidoctor.meltetra.filter.ws.payment_error");

            // appContext is null after stopAwaiting, and then no broadcast is sent.
            if(appContext != null) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }
    };

    public static Context appContext;


    /**
     * Starts true and becomes false only in markPaymentError; onDestroy reads it to decide on the
     * error dialog.
     */
    public boolean paymentSucceeded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_awaiting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!paymentSucceeded) {
            InfoDialogActivity.startIfAllowed(this,
                    getString(R.string.payment_awaiting_error),
                    getString(R.string.dialog_activity_ok));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no pending query there is nothing to wait for, so the screen closes at once. The
        // receivers below are still registered and are removed again in onStop.
        if (AppState.getInstance().views.lastQuery == null) {
            stopAwaiting();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentReceivedReceiver,
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.payment_received"));
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentErrorReceiver,
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.payment_error"));
    }


    @Override
    public void onStop() {
        super.onStop();
        // The pending query is dropped when the screen stops for a reason other than a
        // configuration change while BaseActivity.isInForeground() is true.
        if (!isChangingConfigurations() && BaseActivity.isInForeground()) {
            AppState.getInstance().views.lastQuery = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceivedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentErrorReceiver);
    }

    public final void stopAwaiting() {
        handler.removeCallbacks(timeoutRunnable);
        appContext = null;
        finish();
    }

    public final void markPaymentError(){
        AppState.getInstance().views.lastQuery = null;
        paymentSucceeded = false;
    }

    public static void startAwaiting(Context context) {
        Intent intent = new Intent(context, PaymentAwaitingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext = context.getApplicationContext();
        // 90000 ms, so the error broadcast fires 90 seconds after the start unless stopAwaiting
        // removes it. The application context is stored rather than the caller, and
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
        handler.postDelayed(timeoutRunnable, 90000L);

        context.startActivity(intent);
    }

    /**
     * Left empty so that back cannot leave the waiting screen.
     */
    @Override
    public void onBackPressed() {
    }

    public final BroadcastReceiver paymentReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           stopAwaiting();

        }
    };

    public final BroadcastReceiver paymentErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The error is marked before stopAwaiting finishes the activity, so onDestroy sees
            // paymentSucceeded as false.
            markPaymentError();
            stopAwaiting();
        }
    };
}
