/*
 * Handles back clicks in the image screen: it pops the top fragment while the back stack has
 * entries, otherwise it finishes the activity.
 */
package app.ui.image;

import android.view.View;

import ru.valvator.doctor.ui.image.ImageActivity;

public class ImageBackClickListener implements View.OnClickListener {

    public final ImageActivity activity;

    public ImageBackClickListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With one stacked fragment, the first click pops it and the next click finishes the
        // activity.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

}
