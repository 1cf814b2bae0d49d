/*
 * Defines a chat system row with a time and a message, using type code 14, and its holder that
 * writes each string into its own text view on bind. The constructor takes the time first and the
 * message second. Items of any other class are ignored on bind.
 */
package app.chat.items;

import android.view.View;
import android.widget.TextView;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatSimpleSystemItem extends ChatListItem {

    public final String time, message;

    public ChatSimpleSystemItem(String time, String message) {
        super(14);
        this.message = message;
        this.time = time;
    }


    public static class ChatSimpleSystemHolder extends ChatAdapter.MessageViewHolder {

        public final TextView timeView, messageView;

        public ChatSimpleSystemHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            messageView = (TextView) view.findViewById(R.id.item_chat_simple_system_message);
            timeView = (TextView) view.findViewById(R.id.item_chat_simple_system_time);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatSimpleSystemItem) {
                ChatSimpleSystemItem chatItem = (ChatSimpleSystemItem) item;
                messageView.setText(chatItem.message);
                timeView.setText(chatItem.time);
            }
        }
    }
}
