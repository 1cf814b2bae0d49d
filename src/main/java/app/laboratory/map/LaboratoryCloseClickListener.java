/*
 * Closes the laboratory screen when its close control is clicked, by finishing the activity given
 * at construction.
 */
package app.laboratory.map;

import android.view.View;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;

public class LaboratoryCloseClickListener implements View.OnClickListener {

    public final LaboratoryActivity activity;

    public LaboratoryCloseClickListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
