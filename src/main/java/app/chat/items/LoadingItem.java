/*
 * Content-free chat list item that passes 20 to ChatListItem; its view holder's bindData is empty,
 * so the row shows only what its inflated layout contains.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;

public class LoadingItem extends ChatListItem {
	public LoadingItem() {
		super(20);
	}

	public static class LoadingViewHolder extends MessageViewHolder {
		public LoadingViewHolder(View inflate, OnIndexChangedListener listener) {
			super(inflate, listener);
		}

		@Override
		public void bindData(ChatAdapter adapter, ChatListItem item) {
		}
	}
}
