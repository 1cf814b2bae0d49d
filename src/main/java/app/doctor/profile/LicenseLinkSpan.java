/*
 * Link span for EnrollFragment's license text: a tap is forwarded to the host's onLicenseClicked,
 * and the link is drawn in the active_text colour without an underline.
 */
package app.doctor.profile;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.valvator.meltetra.R;

public class LicenseLinkSpan extends ClickableSpan {

    public final EnrollFragment fragment;

    public LicenseLinkSpan(EnrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // Relies on the fragment still being attached; enrollListener is null after onDetach.
        fragment.enrollListener.onLicenseClicked();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is read through the fragment's context, so drawing also needs the fragment to
        // be attached.
        ds.setColor(ContextCompat.getColor(fragment.getContext(), R.color.active_text));
        ds.setUnderlineText(false);
    }
}
