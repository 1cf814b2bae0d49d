/*
 * Watches the laboratory bottom sheet and acts only when it reaches the collapsed state. A pending
 * content update is applied and the sheet is reopened half expanded. Otherwise any selected
 * laboratory is cleared.
 */
package app.laboratory.map;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.doctor.data.AppState;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;

public class LaboratorySheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    public final LaboratoryActivity activity;

    public LaboratorySheetCallback(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Reads the behavior's current state rather than newState; only the collapsed case is
        // handled.
        int topActionBarExpandedState = activity.bottomSheetBehavior.getState();
        if (topActionBarExpandedState == BottomSheetBehavior.STATE_COLLAPSED) {
            // The flag is reset before updating, so the next collapse is not treated as pending.
            // The new content is shown with the sheet reopened half expanded.
            if (activity.pendingSheetUpdate) {
                activity.pendingSheetUpdate = false;
                activity.updateBottomSheet();
                activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            } else
                if (AppState.getInstance().consultState.checkupInfo.selectedLaboratory != null) {
                    //close info once the sheet is collapsed
                    AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(null);
                }
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

}
