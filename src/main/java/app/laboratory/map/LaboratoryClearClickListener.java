/*
 * Handles the clear button on the laboratory screen. It drops the selected laboratory from the
 * shared checkup info and collapses the activity's bottom sheet.
 */
package app.laboratory.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.doctor.data.AppState;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;

public class LaboratoryClearClickListener implements View.OnClickListener {

    public final LaboratoryActivity activity;

    public LaboratoryClearClickListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(null);
        activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

}
