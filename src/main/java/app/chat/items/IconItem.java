/*
 * Chat message row that carries a bitmap together with a sender name and a time string. The item
 * records whether the message is outgoing and whether it has been read. The direction picks the
 * constant passed to ChatListItem: 10 for outgoing, 11 for incoming. On bind, the holder copies
 * the date, bitmap and name into its views and, for outgoing rows only, chooses a read or unread
 * bubble background.
 */
package app.chat.items;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class IconItem extends ChatListItem {
	public final String date;
	public final String name;
	public final boolean outgoing;
	public final boolean read;
	/**
	 * Not final, so the bitmap can be assigned after the item is created.
	 */
	public Bitmap image;

	public IconItem(Bitmap image, String date, String name, boolean outgoing, boolean read) {
		super(outgoing ? 10 : 11);
		this.image = image;
		this.date = date;
		this.name = name;
		this.outgoing = outgoing;
		this.read = read;
	}

	public static class IconViewHolder extends MessageViewHolder {
		public final TextView dateView;
		public final ImageView imageView;
		public final TextView nameView;
		public final ViewGroup bubbleHolder;

		public IconViewHolder(View inflate, OnIndexChangedListener listener) {
			super(inflate, listener);
			dateView = inflate.findViewById(R.id.item_chat_icon_date);
			imageView = inflate.findViewById(R.id.item_chat_icon_body);
			nameView = inflate.findViewById(R.id.item_chat_icon_name);
			bubbleHolder = inflate.findViewById(R.id.item_chat_icon_holder);
		}

		@Override
		public void bindData(final ChatAdapter adapter, ChatListItem listItem) {
			if (listItem instanceof IconItem) {
				IconItem item = (IconItem) listItem;
				dateView.setText(item.date);
				imageView.setImageBitmap(item.image);
				nameView.setText(item.name);

				// Incoming rows keep the background from their layout; only outgoing rows get the
				// read or unread bubble.
				if (item.outgoing) {
					if (item.read)
						bubbleHolder.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.blue_bubble_read));
					else
						bubbleHolder.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.blue_bubble_unread));
				}
			}
		}
	}
}
