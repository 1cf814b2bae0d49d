package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that passes the same measure spec for width and height.
 */
public class SquareTextView extends AppCompatTextView {


    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This compares the packed spec integers, which include mode bits, not plain sizes; the
        // larger value is then used for both dimensions. An unspecified spec never wins over a
        // bounded one, whose at-most mode reads as a negative number.
        int spec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : Math.max(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec, spec);
    }
}
