/*
 * Defines a chat row holding one informational string, with type code 13, and its holder that
 * writes the string into a single text view. The holder finds that view by the same id the
 * solved-request holder uses. Items of any other class are ignored on bind.
 */
package app.chat.items;

import android.view.View;
import android.widget.TextView;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatRequestInfoItem extends ChatListItem {

    public final String text;

    public ChatRequestInfoItem(String text) {
        super(13);
        this.text = text;
    }


    public static class ChatRequestInfoHolder extends ChatAdapter.MessageViewHolder {

        public final TextView infoView;

        public ChatRequestInfoHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            infoView = (TextView) view.findViewById(R.id.item_chat_request_solved_info);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatRequestInfoItem) {
                ChatRequestInfoItem chatItem = (ChatRequestInfoItem) item;
                infoView.setText(chatItem.text);
            }
        }
    }
}
