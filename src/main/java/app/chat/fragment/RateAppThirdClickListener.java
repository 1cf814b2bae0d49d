/*
 * Click handler that forwards any click to RateApplicationActivity.onNeverClick, passing the
 * activity given at construction and ignoring the clicked view.
 */
package app.chat.fragment;

import android.view.View;

import ru.valvator.doctor.ui.chat.RateApplicationActivity;

public class RateAppThirdClickListener implements View.OnClickListener {

    public final RateApplicationActivity activity;

    public RateAppThirdClickListener(RateApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RateApplicationActivity.onNeverClick(activity);
    }
}
