package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.os.Handler;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chat.call.BaseActivity;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.meltetra.R;

/**
 * Event for a chat message sent by either side. A message from the other side raises the unread
 * counter and, while the app is in the foreground, offers to open its chat; the message is added
 * to the chat when its request is the one currently open.
 */
public class MessageData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public MessageResult result;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public MessageArguments arguments;

    @Override
    public void process(final Dispatcher processor) {
        if (BaseActivity.isInForeground()) {
            BaseUserInfo user = AppState.getInstance().userInfo;
            if (user != null && !user.id.equals(this.eventOriginatorId)) {
                String title = processor.context.getString(R.string.dialog_chat_invite_new_message);
                ChatInvitationActivity.launchInvitation(processor.context, title, arguments.requestId, null);
            }
        }
        addMessageToChat(processor.handler);
    }

    /**
     * As for attachments, the read flag given to the chat row is whether the message is
     * incoming: the open chat shows an incoming message as read, while an own message stays
     * unread until the other side reads it.
     */
    private void addMessageToChat(final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseUserInfo userInfo = AppState.getInstance().userInfo;
                final String currentRequestId = AppState.getInstance().consultState.requestId;

                boolean incomingMessage = userInfo != null && !userInfo.id.equals(eventOriginatorId);

                if (incomingMessage)
                    AppState.getInstance().incrementUnreadCount(arguments.requestId);

                if (null == currentRequestId || !currentRequestId.equals(arguments.requestId)) {
                    return;
                }

                AppState.getInstance().consultState.addMessage(new ChatItem(MessageData.this, incomingMessage));
            }
        });
    }

    public static class MessageArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

    }

    public static class MessageResult {

        @Expose
        @SerializedName("message")
        public String message;

        @Expose
        @SerializedName("user_name")
        public String userName;

        /**
         * Time of sending in the isoDateTime format.
         */
        @Expose
        @SerializedName("timestamp")
        public String timestamp;

    }

}
