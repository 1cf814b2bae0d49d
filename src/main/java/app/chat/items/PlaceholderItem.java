/*
 * Content-free chat list item that passes 18 to ChatListItem; bindData does nothing, so the row is
 * just the layout inflated for it and carries no per-item data.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;

/**
 * Chat item placeholder
 */
public class PlaceholderItem extends ChatListItem {

	public PlaceholderItem() {
		super(18);
	}

	public static class PlaceholderViewHolder extends MessageViewHolder {
		public PlaceholderViewHolder(View itemView, OnIndexChangedListener listener) {
			super(itemView, listener);
		}

		@Override
		public void bindData(ChatAdapter adapter, ChatListItem item) {
		}
	}

}
