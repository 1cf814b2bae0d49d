/*
 * Finishes the favourite doctors screen when its back control is clicked.
 */
package app.ui.favorites;

import android.view.View;

import ru.valvator.doctor.ui.favoritedoctors.FavoriteDoctorsActivity;

public class FavoriteDoctorsBackListener implements View.OnClickListener {

    public final FavoriteDoctorsActivity activity;

    public FavoriteDoctorsBackListener(FavoriteDoctorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
