package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chat.call.BaseActivity;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.meltetra.R;

public class ConclusionNewData extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher processor) {

        processor.handler.post(new Runnable() {
            @Override
            public void run() {

                AppState.getInstance().incrementUnreadCount(arguments.requestId);

                String currentRequestId = AppState.getInstance().consultState.requestId;

                if (null != currentRequestId && currentRequestId.equals(arguments.requestId)) {
                    AppState.getInstance().consultState.addMessage(new ChatItem(ConclusionNewData.this));

                    ApiRequests requests = new ApiRequests(processor.context);
                    String id = result.conclusionId;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    requests.sendRequest("/mobile/user/medical_card/get_conclusion/", bundle);

                    ApiRequests prescriptionRequests = new ApiRequests(processor.context);
                    String idPrescription = result.conclusionId;
                    Bundle bundlePrescription = new Bundle();
                    bundlePrescription.putString("id", idPrescription);
                    prescriptionRequests.sendRequest("/mobile/prescription/{id}/", bundlePrescription);

                }

                new ApiRequests(processor.context).loadRequests();

            }
        });

        if (BaseActivity.isInForeground()) {
            String title = processor.context.getString(R.string.dialog_chat_invite_conclusion);
            ChatInvitationActivity.launchInvitation(processor.context, title, arguments.requestId, eventOriginatorId);
        }

    }

    @Expose
    @SerializedName("result")
    public Result result;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("arguments")
    public Arguments arguments;

    public class Arguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

    }

    public class Result {

        @Expose
        @SerializedName("conclusion_id")
        public String conclusionId;

        @Expose
        @SerializedName("unix_timestamp")
        public Integer unixTimestamp;

        @Expose
        @SerializedName("notification_id")
        public Integer notificationId;

    }

}
