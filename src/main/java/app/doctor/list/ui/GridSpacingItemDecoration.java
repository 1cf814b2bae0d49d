/*
 * Gives every grid item a half-spacing margin on each side, so neighbouring items sit a full
 * spacing apart. It also pads the item view by half a spacing along the grid's top, left and right
 * edges. With spacing 16 and three columns, each item gets 8 on every side, item 0 also gets left
 * and top padding 8, and item 2 gets right padding 8.
 */
package app.doctor.list.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public final int spanCount;

    public GridSpacingItemDecoration(Context context, int dimen, int spanCount) {

        super();
        this.spacing = context.getResources().getDimensionPixelSize(dimen);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        int halfSpacing = spacing / 2;
        int topPadding = parent.getChildAdapterPosition(view) / spanCount == 0? halfSpacing: 0;
        int leftPadding = parent.getChildAdapterPosition(view) % spanCount == 0? halfSpacing: 0;
        int rightPadding = (parent.getChildAdapterPosition(view) % spanCount) == (spanCount - 1)? halfSpacing: 0;
        int bottomPadding = 0;

        // setPadding replaces any padding the item layout had.
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
