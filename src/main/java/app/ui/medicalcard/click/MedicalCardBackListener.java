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
        // With fragments on the back stack the top one is popped; only an empty back stack closes
        // the activity.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0){
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
