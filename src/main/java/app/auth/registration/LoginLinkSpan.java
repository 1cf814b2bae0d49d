package app.auth.registration;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable login link in the registration text; holds the fragment, and its listener is null
 * after detach.
 */
public class LoginLinkSpan extends ClickableSpan {

    public final RegistrationFragment fragment;

    public LoginLinkSpan(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // handle touch on login
        fragment.listener.openLogin2();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Skips styling when detached, since resolveTextColor needs a context.
        if (fragment.isAdded()) {
            // some style for a link
            ds.setColor(RegistrationFragment.getLinkColor(fragment)); // this style
            ds.setUnderlineText(false); // and no underline
        }
    }
}
