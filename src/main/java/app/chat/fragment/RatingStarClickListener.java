/*
 * Each star holds a fixed rating value. A click writes that value into activity.rating and
 * repaints the whole star row, so the row always reflects the latest click.
 */
package app.chat.fragment;

import android.view.View;
import android.widget.ImageView;

import ru.valvator.doctor.ui.chat.RateDoctorActivity;
import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class RatingStarClickListener implements View.OnClickListener {

    public final RateDoctorActivity activity;
    public final int mRating;

    public RatingStarClickListener(RateDoctorActivity activity, int rating) {
        this.activity = activity;
        mRating = rating;
    }

    @Override
    public void onClick(View v) {
        activity.rating = mRating;
        // Every child of mStarContainer must be an ImageView. Children at an index below the
        // rating are filled: with rating 3 and five stars, indices 0 to 2 are filled and 3 to 4
        // are outlined.
        for (int i = 0; i < activity.mStarContainer.getChildCount(); i++) {
            ImageView star = (ImageView) activity.mStarContainer.getChildAt(i);
            if (i < activity.rating) {
                star.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.big_raiting_fill));
            } else {
                star.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.big_raiting_stroke));
            }
        }
    }
}
