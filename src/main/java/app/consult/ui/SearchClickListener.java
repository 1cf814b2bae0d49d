/*
 * When the dashboard search button, wired in createContentView, is tapped, this opens
 * FilterActivity in its dashboard mode from the fragment's activity.
 */
package app.consult.ui;

import android.view.View;

import ru.valvator.doctor.ui.user.FilterActivity;

public class SearchClickListener implements View.OnClickListener {

    public final DashboardFragment fragment;

    public SearchClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // open filter activity
        FilterActivity.startForDashboard(fragment.getActivity());
    }
}
