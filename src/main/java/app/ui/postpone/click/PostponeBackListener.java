/*
 * Handles the back button of the postpone screen. When the support back stack has entries, the top
 * fragment is popped. With an empty stack the activity finishes instead.
 */
package app.ui.postpone.click;

import android.view.View;

import ru.valvator.doctor.ui.postpone.PostponeActivity;

/**
 * OnClickListener для кнопки "назад" в {@link PostponeActivity}
 */
public class PostponeBackListener implements View.OnClickListener{

    public final PostponeActivity activity;

    public PostponeBackListener(PostponeActivity activity){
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
