/*
 * Loads the divider drawable once and, after the children are drawn, paints it across the list
 * width inside the horizontal padding, at each visible child's top.
 */
package app.doctor.list.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

/**
 * This class draws the list's divider over the list cells.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final boolean drawAboveFirst;

    /**
     * @param drawAboveFirst also draw a divider above the first cell.
     */
    public ListDividerDecoration(final Context ctx, final boolean drawAboveFirst) {

        divider = ContextCompat.getDrawable(ctx, R.drawable.recycler_view_divider);
        this.drawAboveFirst = drawAboveFirst;
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Indexes count visible children, not adapter positions, so without drawAboveFirst the
        // topmost visible child gets no line even after scrolling.
        for (int i = drawAboveFirst? 0 : 1; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();

            // The divider starts at the child's top edge plus its top margin and runs down by its
            // intrinsic height, covering the child's first pixels.
            final int top = child.getTop() + params.topMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
