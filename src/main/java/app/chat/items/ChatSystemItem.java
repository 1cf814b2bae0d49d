/*
 * Defines a chat system-event row whose type code is chosen by the caller, and its holder. The
 * holder uses that code to choose the title string, the title colour style and the coloured
 * vertical-line image. Conversation events (7, 8, 9, 12) have separate titles for calls flagged
 * sip. Cancellation and refund events (15, 16, 17) have a single title. On bind, the item's title
 * text is written into the time view. For a code outside the switch, only that text is set, and
 * the title and icon keep what they had before.
 */
package app.chat.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.meltetra.R;

public class ChatSystemItem extends ChatListItem {

    public final String title;
    public final boolean sip;

    /**
     * Only title and sip are stored; id becomes the base item's type code, which drives the switch
     * in bindData.
     */
    public ChatSystemItem(int id, String title, String time, boolean sip) {
        super(id);
        this.title = title;
        this.sip = sip;
    }

    public static class ChatSystemHolder extends ChatAdapter.MessageViewHolder {

        public final TextView titleView, timeView;
        public final ImageView iconView;

        public ChatSystemHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            titleView = (TextView) view.findViewById(R.id.item_chat_system_title);
            iconView = (ImageView) view.findViewById(R.id.item_chat_system_image);
            timeView = (TextView) view.findViewById(R.id.item_chat_system_time);
        }

        /**
         * Android M (API 23) added setTextAppearance that takes only a style; older versions need
         * the form that also takes a Context.
         */
        public final void setTitleStyle(Context context, int styleResId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(styleResId);
            } else {
                titleView.setTextAppearance(context, styleResId);
            }
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            if (item instanceof ChatSystemItem) {
                ChatSystemItem chatItem = (ChatSystemItem) item;
                // The item's title fills the time view; the title view instead gets a fixed string
                // resource below.
                timeView.setText(chatItem.title);
                // bg is only used by case 8; the other cases pass the drawable straight to the
                // image view.
                Drawable bg;
                // For example, viewType 7 with sip true gives the red title style, the missed-sip
                // string and the red line; the same code with sip false only changes the string.
                switch (item.viewType) {
                    // Code 9 marks a finished conversation, the only case drawn in blue.
                    case 9:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleBlue);
                        if (chatItem.sip) {
                            titleView.setText(R.string.chat_conversation_finished_sip);
                        } else {
                            titleView.setText(R.string.chat_conversation_finished);
                        }
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_blue));
                        break;
                    // Code 8 marks a taken conversation, drawn in green.
                    case 8:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleGreen);
                        if (chatItem.sip) {
                            titleView.setText(R.string.chat_conversation_taken_sip);
                        } else {
                            titleView.setText(R.string.chat_conversation_taken);
                        }
                        bg = ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_green);
                        iconView.setImageDrawable(bg);
                        break;
                    // Code 7 marks a missed conversation, drawn in red.
                    case 7:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleRed);
                        if (chatItem.sip) {
                            titleView.setText(R.string.chat_conversation_missed_sip);
                        } else {
                            titleView.setText(R.string.chat_conversation_missed);
                        }
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_red));
                        break;
                    // Code 12 marks a dropped conversation and uses the same red style and line as
                    // a missed one.
                    case 12:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleRed);
                        if (chatItem.sip) {
                            titleView.setText(R.string.chat_conversation_dropped_sip);
                        } else {
                            titleView.setText(R.string.chat_conversation_dropped);
                        }
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_red));
                        break;
                    // Codes 16 and 15 mark a request cancelled by the user or by the doctor;
                    // neither has a sip variant.
                    case 16:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleRed);
                        titleView.setText(R.string.chat_request_cancelled_user);
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_red));
                        break;
                    case 15:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleRed);
                        titleView.setText(R.string.chat_request_cancelled_doctor);
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_red));
                        break;
                    // Code 17 marks a money refund and shares the green styling used for a taken
                    // conversation.
                    case 17:
                        setTitleStyle(adapter.context, R.style.ChatTextTitleGreen);
                        titleView.setText(R.string.chat_money_refund);
                        iconView.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.chat_vertical_line_green));
                        break;
                }
            }
        }
    }
}
