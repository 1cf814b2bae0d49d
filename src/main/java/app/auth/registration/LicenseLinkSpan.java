package app.auth.registration;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable license link; clicks go to the host through the fragment's listener.
 */
public class LicenseLinkSpan extends ClickableSpan {

    public final RegistrationFragment fragment;

    public LicenseLinkSpan(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // handle touch on license
        fragment.listener.openLicense();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Styles only while attached, because the color lookup needs the context.
        if (fragment.isAdded()) {
            // some style for a link
            ds.setColor(RegistrationFragment.getLinkColor(fragment)); // this style
            ds.setUnderlineText(false); // and no underline
        }
    }
}
