/*
 * Click handler for the cancel button of the request-initiated card: while the adapter is not
 * locked it calls onChatReloaded on the ChatFragment's host, and otherwise the click does nothing.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;

public class CancelClickListener implements View.OnClickListener {
	public final ChatFragment.ChatAdapter message;

	public CancelClickListener(RequestInitiatedItem.RequestInitiatedViewHolder requestInitiatedViewHolder, ChatFragment.ChatAdapter message) {
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (!message.locked) {
			((ChatFragment) message.host).host.onChatReloaded();
		}
	}
}
