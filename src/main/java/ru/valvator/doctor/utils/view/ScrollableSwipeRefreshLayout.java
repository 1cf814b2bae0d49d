/*
 * SwipeRefreshLayout whose check of whether its child can scroll up can be handed to a callback.
 * When one is set, its answer decides whether a pull-down starts a refresh; otherwise the default
 * check applies.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollableSwipeRefreshLayout extends SwipeRefreshLayout {
    public CanChildScrollUpCallback canChildScrollUpCallback;

    public interface CanChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    public interface CanScrollCallback {
        boolean canScroll();
    }

    public ScrollableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpCallback != null) {
            // True means the child can still scroll up, so the pull gesture scrolls the child
            // instead of starting a refresh.
            return canChildScrollUpCallback.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        // Passing null restores the default check.
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }
}
