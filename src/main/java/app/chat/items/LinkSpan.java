/*
 * Makes a clickable text span that asks the chat fragment's host for feedback when tapped. It
 * draws its text in the active_text colour with no underline, using the adapter's context for the
 * colour.
 */
package app.chat.items;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import ru.valvator.meltetra.R;

public class LinkSpan extends ClickableSpan {

    public final ChatAdapter host;

    public LinkSpan(RequestOfferItem.RequestOfferViewHolder holder, ChatAdapter host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ((ChatFragment) host.host).host.onFeedbackRequested();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Both draw settings are reapplied on every draw pass; the colour resource is resolved
        // through the adapter's context each time.
        ds.setColor(ContextCompat.getColor(host.context, R.color.active_text));
        ds.setUnderlineText(false);
    }
}
