/*
 * Click handler that forwards any click to RateApplicationActivity.onNoClick, passing the activity
 * given at construction and ignoring the clicked view.
 */
package app.chat.fragment;

import android.view.View;

import ru.valvator.doctor.ui.chat.RateApplicationActivity;

public class RateAppSecondClickListener implements View.OnClickListener {

    public final RateApplicationActivity activity;

    public RateAppSecondClickListener(RateApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RateApplicationActivity.onNoClick(activity);
    }
}
