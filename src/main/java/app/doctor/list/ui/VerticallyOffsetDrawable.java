/*
 * Wraps another drawable, passes through its size, opacity, alpha and color filter, and draws it
 * shifted vertically.
 */
package app.doctor.list.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class VerticallyOffsetDrawable extends Drawable {

    public final Drawable drawable;
    public final int offsetY;

    public VerticallyOffsetDrawable(final Drawable drawable, final int offsetY) {

        this.drawable = drawable;
        this.offsetY = offsetY;
    }

    @Override
    public void draw(final Canvas canvas) {

        // Shifts the drawable by half the drawable height minus half the canvas height, plus the offset.
        int vertOffsetCentered = -(canvas.getHeight() / 2) + this.drawable.getIntrinsicHeight() / 2 + this.offsetY;

        // With canvas height 100, drawable height 40 and offset 5, the shift is -50 + 20 + 5 =
        // -25, moving the image 25 pixels up; integer division drops odd halves.
        canvas.save();
        canvas.translate(0, vertOffsetCentered);
        this.drawable.draw(canvas);
        // restore undoes the translate, so later drawing on the same canvas is not shifted.
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public void setAlpha(final int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

}
