package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chat.call.BaseActivity;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.meltetra.R;

public class ConclusionData extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher processor) {
        processor.handler.post(new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().incrementUnreadCount(arguments.requestId);
                String currentRequestId = AppState.getInstance().consultState.requestId;

                if (null != currentRequestId && currentRequestId.equals(result.requestId))
                    AppState.getInstance().consultState.addMessage(new ChatItem(ConclusionData.this));
            }
        });
        if (BaseActivity.isInForeground()) {
            String title = processor.context.getString(R.string.dialog_chat_invite_conclusion);
            ChatInvitationActivity.launchInvitation(processor.context, title, result.requestId, result.doctorId);
        }
    }

    @Expose
    @SerializedName("result")
    public ConclusionResult result;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("arguments")
    public ConclusionArguments arguments;

    public static class ConclusionArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("conversation_id")
        public String conversationId;

        @Expose
        @SerializedName("conclusion")
        public String conclusion;

    }

    public static class ConclusionResult {

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("timestamp")
        public String timestamp;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("conclusion_id")
        public Integer conclusionId;

        @Expose
        @SerializedName("conclusion")
        public String conclusion;

        @Expose
        @SerializedName("unix_timestamp")
        public Integer unixTimestamp;

    }

}
