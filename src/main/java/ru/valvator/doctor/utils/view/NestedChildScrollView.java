/*
 * NestedScrollView that takes no part in nested scrolling as a child through the typed calls
 * overridden here. It never starts a nested scroll, never reports a parent and never lets a parent
 * consume distance first. It still scrolls its own content.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import androidx.core.view.NestedScrollingChild2;

// Ignores nested scrolling calls made as a nested scrolling child.
public class NestedChildScrollView extends NestedScrollView implements NestedScrollingChild2 {
    /**
     * Nothing to stop, because startNestedScroll never begins a nested scroll.
     */
    @Override
    public void stopNestedScroll(int type) {
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        // False tells the caller that no parent consumed any of dx or dy, so the whole distance
        // stays with this view.
        return false;
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        // Always reports no nested scrolling parent, whatever the type.
        return false;
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        // False means no cooperating parent was found for the requested axes, so no nested scroll
        // is in progress.
        return false;
    }

    public NestedChildScrollView(Context context) {
        super(context);
    }

    public NestedChildScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedChildScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
