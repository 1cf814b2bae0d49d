/*
 * TextInputLayout that remembers the EditText added to it and keeps one blank spacer view at index
 * 0, with its height taken from a dimension resource. Every addView call replaces the spacer with
 * a fresh one. drawableStateChanged then clears the remembered field's background color filter,
 * and getEditText returns that field.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.meltetra.R;

public class PaddingTextInputLayout extends TextInputLayout {
    public EditText editText;
    public View paddingView;

    public PaddingTextInputLayout(Context context) {
        super(context);
    }

    public PaddingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaddingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only EditText children update the stored reference; other children leave it as it was.
        if (child instanceof EditText) {
            editText = (EditText) child;
        }

        // The previous spacer is removed first, so there is only ever one.
        if (null != paddingView) {
            removeView(paddingView);
            paddingView = null;
        }

        paddingView = new View(getContext());
        // getDimension returns pixels as a float, which the cast truncates.
        int padding = (int) getContext().getResources().getDimension(R.dimen.edittext_text_input_layout_padding);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
        // Calling super.addView instead of addView keeps the spacer from re-entering this
        // override, which would loop.
        super.addView(paddingView, 0, lp);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (null != editText) {
            // Runs after every drawable state change while an EditText is stored.
            editText.getBackground().clearColorFilter();
        }
    }

    @Override
    public EditText getEditText() {
        // Returns the field set in addView, which is null until an EditText child has been added.
        return editText;
    }
}
