/*
 * ConstraintLayout that is always measured square, with its width measure spec used for both
 * dimensions.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SquareConstraintLayout extends ConstraintLayout {

    public SquareConstraintLayout(Context context) {
        super(context);
    }

    public SquareConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; e.g. an exact 300px width also yields a 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
