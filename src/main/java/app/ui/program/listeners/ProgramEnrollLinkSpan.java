/*
 * Clickable text span for a ProgramEnrollFragment: a tap calls the fragment's
 * listener.showEnrollFragment(), and drawing colours the text with active_text and no underline.
 */
package app.ui.program.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollFragment;
import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class ProgramEnrollLinkSpan extends ClickableSpan {

    public final ProgramEnrollFragment fragment;

    public ProgramEnrollLinkSpan(ProgramEnrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.showEnrollFragment();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // getContext() returns null once the fragment is detached, so the span must only be drawn
        // while its fragment is attached.
        ds.setColor(ContextCompat.getColor(fragment.getContext(), R.color.active_text));
        ds.setUnderlineText(false);
    }
}
