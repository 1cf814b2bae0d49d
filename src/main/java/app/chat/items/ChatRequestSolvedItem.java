/*
 * Defines a chat row for a solved-request notice, with type code 25, and its holder that writes
 * the item's text into one text view. It mirrors the request-info row and its view id; only the
 * type code tells the two kinds apart.
 */
package app.chat.items;

import android.view.View;
import android.widget.TextView;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatRequestSolvedItem extends ChatListItem {

    public final String text;

    public ChatRequestSolvedItem(String text) {
        super(25);
        this.text = text;
    }


    public static class ChatRequestSolvedHolder extends ChatAdapter.MessageViewHolder {

        public final TextView infoView;

        public ChatRequestSolvedHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            infoView = (TextView) view.findViewById(R.id.item_chat_request_solved_info);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatRequestSolvedItem) {
                ChatRequestSolvedItem chatItem = (ChatRequestSolvedItem) item;
                infoView.setText(chatItem.text);
            }
        }
    }
}
