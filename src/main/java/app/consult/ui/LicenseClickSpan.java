/*
 * Clickable span for the license link: a tap goes to the fragment's listener, and the link is
 * drawn in the active-text color without an underline.
 */
package app.consult.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.valvator.meltetra.R;

public class LicenseClickSpan extends ClickableSpan {

    public final FastConsultFragment fragment;

    public LicenseClickSpan(FastConsultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        fragment.listener.onLicenseClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(fragment.getContext(), R.color.active_text));
        ds.setUnderlineText(false);
    }
}
