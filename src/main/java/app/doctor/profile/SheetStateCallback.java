/*
 * Links the profile bottom sheet to its owner fragment. Each slide offset goes to applyProgress.
 * State changes toggle the dim background and switch the calendar between its calendar and
 * schedule views.
 */
package app.doctor.profile;

import android.view.View;

import app.format.LocaleDates.Brand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback{

    public final DoctorProfileFragment owner;

    public SheetStateCallback(DoctorProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        owner.applyProgress(slideOffset);
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING: {
                // For the MELTETRA and IMEDICUS brands the sheet cannot be dragged: any drag snaps it
                // straight back to collapsed.
                if (Brand.hasTag(Brand.MELTETRA) || Brand.hasTag(Brand.IMEDICUS)) {
                    owner.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            }

            // The collapsed state is the only one that hides the dim layer, and it returns the
            // calendar to calendar mode.
            case BottomSheetBehavior.STATE_COLLAPSED: {
                owner.dimBackground.setVisibility(View.GONE);
                owner.calendar.resetToCalendar();
                break;
            }

            case BottomSheetBehavior.STATE_EXPANDED: {
                owner.calendar.openSchedule();
                owner.dimBackground.setVisibility(View.VISIBLE);
                break;
            }

            // Every other state, such as settling or half-expanded, keeps the background dimmed;
            // the dragging case leaves the dim layer unchanged.
            default: {
                owner.dimBackground.setVisibility(View.VISIBLE);
            }
        }
    }
}
