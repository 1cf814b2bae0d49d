/*
 * Chat list row that shows a single day-and-month label: the item keeps a raw ISO time string, and
 * its holder parses it and formats it again on bind.
 */
package app.chat.items;

import android.view.View;
import android.widget.TextView;

import java.text.ParseException;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.chat.fragment.ChatFragment.ChatAdapter.MessageViewHolder;
import app.doctor.list.ui.OnIndexChangedListener;
import app.format.LocaleDates;
import ru.valvator.meltetra.R;

public class DateItem extends ChatListItem {
	public final String time;

	public DateItem(String time) {
		// Passes 23 to ChatListItem.
		super(23);
		this.time = time;
	}

	public static class DateViewHolder extends MessageViewHolder {
		public final TextView dateView;

		public DateViewHolder(View inflate, OnIndexChangedListener activity) {
			super(inflate, activity);
			dateView = inflate.findViewById(R.id.chat_item_date_text);
		}

		@Override
		public void bindData(final ChatAdapter adapter, ChatListItem listItem) {
			// The cast assumes the adapter pairs this holder only with DateItem rows.
			DateItem item = (DateItem) listItem;
			// Parses with isoDateTime and prints with dayMonthPadded; a string that fails to parse
			// is shown as received.
			try {
				dateView.setText(LocaleDates.dayMonthPadded.format(LocaleDates.isoDateTime.parse(item.time)));
			} catch (ParseException e) {
				dateView.setText(item.time);
			}
		}
	}
}
