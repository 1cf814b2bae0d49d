/*
 * Hosts the payment web page in a PaymentWebFragment under a toolbar whose back button is handled
 * by PaymentBackListener. It expects AppState's payment info to be set and reloads the balance
 * each time it stops. When the fragment reports that the payment is finished, it hands over to
 * PaymentAwaitingActivity if a query is still pending, then closes itself.
 */
package ru.valvator.doctor.ui.payment;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.ui.payment.web.PaymentBackListener;
import app.ui.payment.web.PaymentWebFragment;

import ru.valvator.meltetra.R;

public class PaymentActivity extends BaseActivity implements PaymentWebFragment.PaymentFinishListener {

    public final ApiRequests paymentController = new ApiRequests(this);

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new PaymentBackListener(this));

        // Without payment info in AppState the activity is closed.
        if (AppState.getInstance().views.paymentInfo == null) {
            finish();
        }

        // The fragment is added only when the container is empty, so after a recreation the
        // restored fragment is kept rather than replaced.
        if(getSupportFragmentManager().findFragmentById(R.id.payment_fragment_container) == null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            PaymentWebFragment paymentFragment = new PaymentWebFragment();
            fm.replace(R.id.payment_fragment_container, paymentFragment, PaymentWebFragment.TAG);
            fm.commit();
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // The balance is reloaded on every stop, including when the screen only goes to the
        // background.
        paymentController.loadBalance();

    }

    @Override
    public void onPaymentFinished() {
        // A non-null lastQuery opens the waiting screen before this activity finishes.
        if (AppState.getInstance().views.lastQuery != null) {
            PaymentAwaitingActivity.startAwaiting(this);
        }
        finish();
    }
}
