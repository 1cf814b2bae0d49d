/*
 * Collapses the doctor profile's bottom sheet when the dimmed backdrop behind it is clicked,
 * acting on the owning fragment's shared BottomSheetBehavior.
 */
package app.doctor.profile;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DimClickListener implements  View.OnClickListener {

    public final DoctorProfileFragment owner;

    public DimClickListener(DoctorProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // click dim background to collapse profile
        owner.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
