package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.os.Handler;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chat.call.BaseActivity;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.meltetra.R;

public class AttachmentData extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher processor) {
        if (BaseActivity.isInForeground()) {
            BaseUserInfo user = AppState.getInstance().userInfo;
            if (user != null && !user.id.equals(this.eventOriginatorId)) {
                String title = processor.context.getString(R.string.dialog_chat_invite_new_message);
                ChatInvitationActivity.launchInvitation(processor.context, title, this.arguments.requestId, null);
            }
        }
        addAttachmentToChat(processor.handler, processor.context);

    }

    @Expose
    @SerializedName("result")
    public AttachmentResult result;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("arguments")
    public AttachmentArguments arguments;

    private void addAttachmentToChat(final Handler handler, final Context ctx) {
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

                ChatItem chatItem = new ChatItem(AttachmentData.this, incomingMessage);
                boolean processed = false;
                ChatState consultState = AppState.getInstance().consultState;
                // replace the local placeholder of this attachment, if there is one
                if (null != consultState.messages) {
                    for (int i = 0; i < consultState.messages.size(); i ++) {
                        ChatItem tempChatItem = consultState.messages.get(i);
                        if (tempChatItem.action.equals("attachment_added_stub") && tempChatItem.objectId.equals(chatItem.objectId)) {
                            consultState.messages.set(i, chatItem);
                            consultState.store.notifyObservers(AppState.StateEvent.TEMP_NEW_CHAT_INFO, null);
                            processed = true;
                            break;
                        }
                    }
                }
                if (!processed) {
                    AppState.getInstance().consultState.addMessage(chatItem);
                }
                new ApiRequests(ctx).downloadChatAttachment(chatItem);
            }
        });
    }

    public static class AttachmentArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("description")
        public String description;

    }

    public static class AttachmentResult {

        @Expose
        @SerializedName("message")
        public String message;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("description")
        public String description;

        @Expose
        @SerializedName("attachment")
        public String attachment;

        @Expose
        @SerializedName("user_name")
        public String userName;

        @Expose
        @SerializedName("request_status")
        public String requestStatus;

        @Expose
        @SerializedName("idrecipient")
        public String idrecipient;

        @Expose
        @SerializedName("unix_timestamp")
        public Integer unixTimestamp;

        @Expose
        @SerializedName("id")
        public String id;

    }

}
