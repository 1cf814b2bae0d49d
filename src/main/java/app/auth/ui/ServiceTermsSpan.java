/*
 * Clickable span for the service-terms phrase on the login screen. A tap calls
 * onServiceTermsClicked on the fragment's listener when one is attached. The phrase is coloured
 * with the active text colour and drawn without an underline.
 */
package app.auth.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.valvator.meltetra.R;

public class ServiceTermsSpan extends ClickableSpan {

    public final LoginOrRegisterFragment fragment;

    public ServiceTermsSpan(LoginOrRegisterFragment fragment) {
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
        // Uses the fragment's current context, which is null after the fragment detaches.
        paint.setColor(androidx.core.content.ContextCompat.getColor(fragment.getContext(),
                R.color.active_text));
        paint.setUnderlineText(false);
    }
}
