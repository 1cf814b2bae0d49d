/*
 * Click handler that forwards any click to RateApplicationActivity.onOkClick, passing the activity
 * given at construction and ignoring the clicked view.
 */
package app.chat.fragment;

import android.view.View;

import ru.valvator.doctor.ui.chat.RateApplicationActivity;

public class RateAppFirstClickListener implements View.OnClickListener {

    public final RateApplicationActivity activity;

    public RateAppFirstClickListener(RateApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RateApplicationActivity.onOkClick(activity);
    }
}
