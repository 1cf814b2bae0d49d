/*
 * Once the app bar has been laid out, installs a drag callback on its AppBarLayout.Behavior, so
 * that the state of the profile fragment's bottom sheet decides whether the user may drag the app
 * bar.
 */
package app.doctor.profile;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DragLockListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final DoctorProfileFragment fragment;

    public DragLockListener(DoctorProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so the callback is installed on the first layout pass
        // only.
        fragment.appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) fragment.appBar.getLayoutParams()).getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                // dragging is blocked while the bottom sheet is in state 3
                return fragment.bottomSheet.getState() != 3;
            }
        });
    }

}
