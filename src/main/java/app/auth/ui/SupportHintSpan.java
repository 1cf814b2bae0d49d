/*
 * Clickable span for the support phrase on the PIN-code screen. A tap first hides the soft
 * keyboard opened for the hidden code field and then asks the fragment's AuthCallbacks host for
 * support. The phrase is drawn in the active text colour without an underline.
 */
package app.auth.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ru.valvator.meltetra.R;

public class SupportHintSpan extends ClickableSpan {

    public final PinCodeFragment fragment;

    public SupportHintSpan(PinCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // With no host attached, the tap does nothing, and the keyboard is left as it is too.
        if (null != fragment.listener) {
            View code5View = fragment.hiddenInput;
            // The keyboard is hidden through the hidden field's window token, and only when the
            // field accepts focus.
            if (code5View.requestFocus()) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        code5View.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(code5View.getWindowToken(), 0);
            }
            fragment.listener.onSupportRequested();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The colour comes from the fragment's context, which is null once the fragment is
        // detached.
        paint.setColor(androidx.core.content.ContextCompat.getColor(fragment.getContext(),
                R.color.active_text));
        paint.setUnderlineText(false);
    }
}
