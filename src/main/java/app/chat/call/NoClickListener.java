/*
 * Click listener that forwards each click to its DialogActivity's onNoClicked; bindViews creates
 * one for the no button.
 */
package app.chat.call;

import android.view.View;

public class NoClickListener implements View.OnClickListener {
    public final DialogActivity activity;

    public NoClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onNoClicked();
    }
}
