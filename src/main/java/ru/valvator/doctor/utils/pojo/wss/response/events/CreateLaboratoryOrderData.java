/*
 * The counter and chat work is posted to the dispatcher's handler, while the new-message
 * invitation is launched directly in process. The invitation can therefore start before the posted
 * work has run.
 */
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

/**
 * Event for a laboratory order created in a request. Like a check-up offer, it raises the unread
 * counter, adds the order row to the open chat and fetches the order to fill that row.
 */
public class CreateLaboratoryOrderData extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher processor) {

        processor.handler.post(new Runnable() {
            @Override
            public void run() {

                AppState.getInstance().incrementUnreadCount(arguments.requestId);

                String currentRequestId = AppState.getInstance().consultState.requestId;

                // Only the chat currently open gets the row and the fetch; for any other request
                // the raised counter is the only trace.
                if (arguments.requestId.equals(currentRequestId)) {
                    // Added before the request below goes out, so the row already exists when the
                    // order reply arrives.
                    AppState.getInstance().consultState.addMessage(new ChatItem(CreateLaboratoryOrderData.this));

                    ApiRequests requests = new ApiRequests(processor.context);
                    Bundle bundle = new Bundle();
                    // The fetch is keyed by the order id from the result, not by the request id.
                    bundle.putString("id", result.orderId);
                    requests.sendRequest("/mobile/user/laboratory/get_laboratory_order/", bundle);
                }

            }
        });

        // Checked on the caller's thread when the event arrives; the invitation is launched for
        // any request, not only the one in the open chat.
        if (BaseActivity.isInForeground()) {
            String title = processor.context.getString(R.string.dialog_chat_invite_new_message);
            ChatInvitationActivity.launchInvitation(processor.context, title, arguments.requestId, null);
        }

    }

    @Expose
    @SerializedName("result")
    public Result result;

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
        @SerializedName("order_id")
        public String orderId;

    }

}
