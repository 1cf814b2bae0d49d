/*
 * Defines a chat message row and its holder. The direction picks the type code: 1 for outgoing, 2
 * for incoming. On bind, the item's text goes into the time view and its subtext into the body
 * view. Only outgoing messages change the bubble background, choosing the read or unread drawable.
 * Incoming bubbles keep the background from their layout.
 */
package app.chat.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatMessageItem extends ChatListItem {

    public final String text;
    public final String subtext;
    public final boolean outgoing;
    public final boolean read;

    public ChatMessageItem(String text, String subtext, boolean outgoing, boolean read) {
        // Outgoing and incoming messages are told apart by type code alone, for example new
        // ChatMessageItem(t, s, true, false) gets code 1.
        super(outgoing ? 1 : 2);
        this.text = text;
        this.subtext = subtext;
        this.outgoing = outgoing;
        this.read = read;
    }

    public static class ChatMessageHolder extends ChatAdapter.MessageViewHolder {

        public final TextView timeView;
        public final TextView bodyView;

        public final ViewGroup bubbleView;

        public ChatMessageHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            timeView = (TextView) view.findViewById(R.id.item_chat_message_time);
            bodyView = (TextView) view.findViewById(R.id.item_chat_message_body);
            bubbleView = (ViewGroup) view.findViewById(R.id.item_chat_message_holder);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatMessageItem) {
                ChatMessageItem chatItem = (ChatMessageItem) item;
                // The time view receives text and the body view receives subtext, in that pairing.
                timeView.setText(chatItem.text);
                bodyView.setText(chatItem.subtext);
                // Incoming items skip this block, so their bubble background is never replaced
                // here.
                if (chatItem.outgoing) {
                    if (chatItem.read) {
                        bubbleView.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.blue_bubble_read));
                    } else {
                        bubbleView.setBackground(ContextCompat.getDrawable(adapter.context, R.drawable.blue_bubble_unread));
                    }
                }
            }
        }
    }
}
