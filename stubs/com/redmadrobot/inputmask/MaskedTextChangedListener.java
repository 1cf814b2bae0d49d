package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.AffinityCalculationStrategy;

import java.util.List;

/**
 * Stand-in for input-mask's MaskedTextChangedListener: a TextWatcher that keeps the field's text in
 * the shape of its mask (see Mask) and, after each change, tells its ValueListener whether the mask
 * is filled, the extracted value (what the value slots hold, e.g. the phone digits) and the
 * formatted text. The other TextWatcher given to it hears every change too. Only the primary mask
 * is used (the app passes no affine formats and no custom notations). installOn builds the
 * listener for the field; the app attaches it itself (addTextChangedListener,
 * setOnFocusChangeListener), so it is not attached here a second time.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    public static final class Companion {
        public MaskedTextChangedListener installOn(EditText editText, String primaryFormat,
                                                   List<String> affineFormats, List<?> customNotations,
                                                   AffinityCalculationStrategy affinityCalculationStrategy,
                                                   boolean autocomplete, TextWatcher listener,
                                                   ValueListener valueListener) {
            return new MaskedTextChangedListener(primaryFormat, affineFormats, customNotations,
                    affinityCalculationStrategy, autocomplete, editText, listener, valueListener);
        }
    }

    public static final Companion Companion = new Companion();

    private final Mask primaryMask;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private Mask.Result result;
    private boolean formatting;

    public MaskedTextChangedListener(String primaryFormat, List<String> affineFormats, List<?> customNotations,
                                     AffinityCalculationStrategy affinityCalculationStrategy, boolean autocomplete,
                                     EditText field, TextWatcher listener, ValueListener valueListener) {
        this.primaryMask = new Mask(primaryFormat);
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    public Mask getPrimaryMask() {
        return primaryMask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (formatting) return;
        result = primaryMask.apply(s.toString(), start + count, autocomplete && count > before);
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable edit) {
        if (formatting || result == null) return;
        Mask.Result done = result;
        result = null;
        formatting = true;
        try {
            if (!done.formattedText.contentEquals(edit)) edit.replace(0, edit.length(), done.formattedText);
            Selection.setSelection(edit, Math.min(done.caretPosition, edit.length()));
        } finally {
            formatting = false;
        }
        if (valueListener != null)
            valueListener.onTextChanged(done.complete, done.extractedValue, edit.toString());
        if (listener != null) listener.afterTextChanged(edit);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && autocomplete && field != null && field.getText().length() == 0) {
            Mask.Result start = primaryMask.apply("", 0, true);
            field.setText(start.formattedText);
            field.setSelection(field.getText().length());
        }
    }
}
