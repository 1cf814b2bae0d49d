/*
 * Click listener that forwards each click to its DialogActivity's onYesClicked; bindViews creates
 * one for the yes button.
 */
package app.chat.call;

import android.view.View;

public class YesClickListener implements View.OnClickListener {
    public final DialogActivity activity;

    public YesClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onYesClicked();
    }
}
