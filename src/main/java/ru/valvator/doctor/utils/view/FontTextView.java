/*
 * Text view that applies a font loaded from the app's assets, using a path read from its
 * FontTextView styleable attributes. Only the constructors that receive an AttributeSet load a
 * font; the context-only constructor keeps the default typeface.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.valvator.meltetra.R;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypeface(context, attrs);
    }

    public final void loadTypeface(Context context, AttributeSet attributeSet) {
        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.FontTextView);
        // Index 0 is the first attribute of the FontTextView styleable, the asset path.
        String typefaceAssetPath = arr.getString(0);
        Typeface typeface = null;
        // Any exception, such as a missing asset or a null path, is swallowed and leaves typeface
        // null, so setTypeface(null) is applied.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
        } catch (Exception e) {
        }
        setTypeface(typeface);
        // Recycled only after the string has been read, since a recycled TypedArray must not be
        // accessed.
        arr.recycle();
    }
}
