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

/**
 * Unlike the other events this class does not extend BasicWssEvent and declares its own name
 * field.
 */
public class SystemMessageData implements Processor {

    @SerializedName("event_originator_id")
    @Expose
    public String eventOriginatorId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    @SerializedName("result")
    @Expose
    public SystemMessageResult result;


    @SerializedName("arguments")
    @Expose
    public Object arguments;


    /**
     * The unread counter is raised for every system message, while the message is added to the
     * chat only when its request is the one currently open.
     */
    private void sendSystemMessage(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().incrementUnreadCount(result.requestId);
                String pendingRequestId = AppState.getInstance().consultState.requestId;
                if (pendingRequestId != null && pendingRequestId.equals(result.requestId)) {
                    AppState.getInstance().consultState.addMessage(new ChatItem(SystemMessageData.this));
                }
            }
        });
    }

    @Override
    public void process(Dispatcher dispatcher) {
        sendSystemMessage(dispatcher.handler);
        // The invitation is shown only while an activity is in the foreground and the sender is
        // not the signed-in user.
        if (BaseActivity.isInForeground()) {
            BaseUserInfo userInfo = AppState.getInstance().userInfo;
            if (userInfo != null) {
                // String.valueOf turns a null originator id into the text "null", so a missing id
                // is treated as another user and still launches the invitation.
                if (!userInfo.id.equals(String.valueOf(eventOriginatorId))) {
                    ChatInvitationActivity.launchInvitation(
                            dispatcher.context,
                            result.message,
                            result.requestId,
                            null
                    );

                }
            }
        }
    }

    public static class SystemMessageResult {

        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("unix_timestamp")
        @Expose
        public Integer unixTimestamp;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("notification_id")
        @Expose
        public Integer notificationId;
        @SerializedName("request_id")
        @Expose
        public String requestId;


    }
}
