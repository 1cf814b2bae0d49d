/*
 * Handles the back button of the payment screen. If the activity's support back stack has entries,
 * the top fragment is popped. Only when the stack is empty does the activity finish.
 */
package app.ui.payment.web;

import android.view.View;

import ru.valvator.doctor.ui.payment.PaymentActivity;

/**
 * OnClickListener для кнопки "назад" в {@link PaymentActivity}
 */
public class PaymentBackListener implements View.OnClickListener {

    public final PaymentActivity activity;

    public PaymentBackListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0){
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
