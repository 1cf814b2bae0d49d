package app.ui.medicalcard.click;

import android.view.View;

import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;

/**
 * OnClickListener для кнопки "назад" в {@link MedicalCardActivity}
 */
public class MedicalCardBackListener implements View.OnClickListener {

    public final MedicalCardActivity activity;

    public MedicalCardBackListener(MedicalCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // W0 is used only through b and d here; a nonzero b takes the d branch, and only a zero b
        // closes the activity.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0){
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
