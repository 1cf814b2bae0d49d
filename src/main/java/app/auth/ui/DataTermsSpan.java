/*
 * Clickable span for a phrase in the login agreement text: a tap is passed on as
 * onServiceTermsClicked to the fragment's listener, if one is attached, and the phrase is drawn in
 * the active text colour without an underline.
 */
package app.auth.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.valvator.meltetra.R;

public class DataTermsSpan extends ClickableSpan {

    public final LoginOrRegisterFragment fragment;

    public DataTermsSpan(LoginOrRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        if (null != fragment.listener) {
            fragment.listener.onServiceTermsClicked();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The colour is resolved through the fragment's current context, which is null once the
        // fragment is detached.
        paint.setColor(androidx.core.content.ContextCompat.getColor(fragment.getContext(),
                R.color.active_text));
        paint.setUnderlineText(false);
    }
}
