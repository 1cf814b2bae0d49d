/*
 * Draws its bitmap scaled to fill the bounds with the aspect ratio kept, centered and cropped.
 * onBoundsChange builds the matrix and draw then uses it.
 */
package app.doctor.list.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class CenterCropBitmapDrawable extends BitmapDrawable {
    public final Matrix imageMatrix = new Matrix();
    public int lastBoundsHeight;

    public CenterCropBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), imageMatrix, null);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // The matrix is rebuilt only when the bounds get taller than any height seen so far. A
        // shrink or a width-only change keeps the old matrix.
        if (bounds.height() > lastBoundsHeight) {
            lastBoundsHeight = bounds.height();
            Bitmap bitmap = getBitmap();
            RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float sw = source.width();
            float sh = source.height();
            float dw = bounds.width();
            float dh = bounds.height();
            float dx = 0, dy = 0;
            float scale;
            // This compares aspect ratios by cross-multiplying. A 200x100 bitmap in 100x100 bounds
            // gives 20000 > 10000, so the scale is 1 by height, and dx = (100 - 200) * 0.5 = -50
            // centers the overflow.
            if (sw * dh > dw * sh) {
                scale = dh / sh;
                dx = (dw - sw * scale) * 0.5f;
            } else {
                scale = dw / sw;
                dy = (dh - sh * scale) * 0.5f;
            }
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);
        }
    }
}
