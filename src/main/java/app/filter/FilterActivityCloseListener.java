/*
 * Click listener that finishes the FilterActivity given to its constructor whenever the view it is
 * set on is clicked.
 */
package app.filter;

import android.view.View;

import ru.valvator.doctor.ui.user.FilterActivity;

public class FilterActivityCloseListener implements View.OnClickListener {
    public final FilterActivity activity;

    public FilterActivityCloseListener(FilterActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
