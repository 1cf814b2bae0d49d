/*
 * Defines a chat row with conclusion text and a date, using type code 6, and its holder that
 * copies both strings into two text views on bind. The constructor takes the text before the date.
 * bindData ignores items of any other class, leaving the views as they were.
 */
package app.chat.items;

import android.view.View;
import android.widget.TextView;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatConclusionItem extends ChatListItem {

    public final String date;
    public final String text;

    public ChatConclusionItem(String text, String date) {
        super(6);
        this.date = date;
        this.text = text;
    }

    public static class ChatConclusionHolder extends ChatAdapter.MessageViewHolder {

        public final TextView dateView;
        public final TextView textView;

        public ChatConclusionHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            dateView = (TextView) view.findViewById(R.id.chat_item_conclusion_date);
            textView = (TextView) view.findViewById(R.id.chat_item_conclusion_text);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatConclusionItem) {
                ChatConclusionItem chatItem = (ChatConclusionItem) item;
                dateView.setText(chatItem.date);
                textView.setText(chatItem.text);
            }
        }
    }
}
