/*
 * Chat message row for a picture that may still be loading. Outgoing items pass 3 to ChatListItem
 * and incoming items pass 4. On bind, the holder shows a progress bar in place of the picture
 * while the bitmap is null, fills in the time label, and gives outgoing rows a read or unread
 * bubble.
 */
package app.chat.items;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ImageItem extends ChatListItem {
	public final String date;
	public final boolean outgoing;
	public final boolean read;
	/**
	 * Null until the picture is available; it is not final, so it can be assigned after
	 * construction.
	 */
	public Bitmap image;

	public ImageItem(Bitmap image, String date, boolean outgoing, boolean read) {
		super(outgoing ? 3 : 4);
		this.outgoing = outgoing;
		this.read = read;
		this.image = image;
		this.date = date;
	}

	public static class ImageViewHolder extends MessageViewHolder {
		public final TextView dateView;
		public final ImageView imageView;
		public final ProgressBar loadingBar;
		public final ViewGroup bubbleHolder;

		public ImageViewHolder(View inflate, OnIndexChangedListener listener) {
			super(inflate, listener);
			dateView = inflate.findViewById(R.id.item_chat_image_date);
			imageView = inflate.findViewById(R.id.item_chat_image_body);
			loadingBar = inflate.findViewById(R.id.item_chat_image_loading);
			bubbleHolder = inflate.findViewById(R.id.item_chat_image_holder);
		}

		@Override
		public void bindData(ChatAdapter adapter, ChatListItem listItem) {
			if (listItem instanceof ImageItem) {
				ImageItem item = (ImageItem) listItem;
				// A null bitmap means the picture is not there yet, so the progress bar takes the
				// image view's place.
				if (item.image == null) {
					imageView.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
				dateView.setText(item.date);
				// Runs even for null, which clears any bitmap left in a reused holder.
				imageView.setImageBitmap(item.image);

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
