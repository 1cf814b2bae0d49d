package app.chat.items;

import android.view.View;
import android.widget.ProgressBar;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

/**
 * Spinner row with view type 20. The progress bar comes from the layout, so there is nothing to
 * bind.
 */
public class LoadingItem extends ChatListItem {
	public LoadingItem() {
		super(20);
	}

	public static class LoadingViewHolder extends MessageViewHolder {
		public LoadingViewHolder(View inflate, OnIndexChangedListener listener) {
			super(inflate, listener);
			ProgressBar loadingBar = inflate.findViewById(R.id.item_chat_image_loading);
		}

		@Override
		public void bindData(ChatAdapter adapter, ChatListItem item) {
		}
	}
}
