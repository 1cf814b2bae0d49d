/*
 * Chat list item with no content: it passes 0 to ChatListItem, and its view holder binds nothing,
 * so the row shows its inflated layout as it is.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;

public class BlankItem extends ChatListItem {
	public BlankItem() {
		super(0);
	}

	public static class BlankViewHolder extends MessageViewHolder {
		public BlankViewHolder(View itemView, OnIndexChangedListener listener) {
			super(itemView, listener);
		}

		@Override
		public void bindData(ChatAdapter adapter, ChatListItem item) {

		}
	}
}
