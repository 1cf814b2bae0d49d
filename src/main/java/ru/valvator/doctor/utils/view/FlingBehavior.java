/*
 * Keeps the app bar's fling in step with the direction of the last nested scroll.
 * onNestedPreScroll records whether that scroll moved down, and onNestedFling reads the flag, so
 * it only means something once a pre-scroll has arrived. The fling velocity's sign is corrected
 * against that flag. For a RecyclerView target flung upward, the consumed flag is recomputed from
 * the first attached child's adapter position. Both values are then handed to the standard
 * behavior.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Written by each onNestedPreScroll and read by the next onNestedFling; false until the first
     * pre-scroll.
     */
    public boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // A positive dy counts as scrolling down; zero and negative dy both count as not scrolling
        // down.
        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                 View target, float velocityX, float velocityY,
                                 boolean consumed) {
        // When the velocity's sign disagrees with the recorded direction it is flipped; e.g.
        // velocityY 500 after a pre-scroll with dy -10 becomes -500.
        if (((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown))) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // For an upward (negative) fling this replaces the incoming flag: true only when the
            // first attached child sits at adapter position 2 or later. Position 0, 1 or -1 gives
            // false.
            consumed = childAdapterPosition>1;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
