/*
 * Clickable text span that setLinkedText in the request-initiated view holder puts over the
 * doctor's name; a click calls openDoctorProfile on the adapter's host, cast to ChatFragment.
 */
package app.chat.items;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import app.chat.fragment.ChatFragment;
import ru.valvator.meltetra.R;

public class ActionLinkSpan extends ClickableSpan {
	public final ChatFragment.ChatAdapter message;

	public ActionLinkSpan(RequestInitiatedItem.RequestInitiatedViewHolder requestInitiatedViewHolder, ChatFragment.ChatAdapter message) {
		this.message = message;
	}

	@Override
	public void onClick(View widget) {
		((ChatFragment) message.host).openDoctorProfile();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Colours the span text with active_text and drops the usual link underline.
		ds.setColor(ContextCompat.getColor(message.context, R.color.active_text));
		ds.setUnderlineText(false);
	}
}
