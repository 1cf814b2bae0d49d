/*
 * Processes an event that an offer was created for a consultation request. Work posted to the
 * dispatcher's handler bumps the unread count for the request. When that request is open, it also
 * adds a chat item and fetches the offer by its id. Separately, and before the posted work has
 * run, an invitation screen is launched whenever the app's activities are in the foreground.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;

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

public class RequestOfferCreateData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public Result result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public Arguments arguments;

    /**
     * Holds the id later passed to getOfferRequest.
     */
    public class Result {
        @Expose
        @SerializedName("offer_request_id")
        public String offerRequestId;
    }

    public class Arguments {
        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("doctor")
        public Doctor doctor;

        public class Doctor {
            @Expose
            @SerializedName("id")
            public String id;

            @Expose
            @SerializedName("name")
            public String name;
        }
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().incrementUnreadCount(arguments.requestId);
                // The event's id is the receiver of equals, so a null stored id simply fails the
                // match.
                if(arguments.requestId.equals(AppState.getInstance().consultState.requestId)) {
                    AppState.getInstance().consultState.addMessage(
                            new ChatItem(RequestOfferCreateData.this));

                    ApiRequests apiRequests = new ApiRequests(dispatcher.context);
                    apiRequests.getOfferRequest(result.offerRequestId);
                }
            }
        });

        // This check runs directly in process, not in the posted block. The invitation is
        // therefore started whether or not the request is the open one, with the request id from
        // arguments and a null last argument.
        if (BaseActivity.isInForeground()) {
            Context context = processor.context;
            ChatInvitationActivity.launchInvitation(
                    context,
                    context.getString(R.string.dialog_chat_invite_new_message),
                    arguments.requestId,
                    null
            );
        }
    }
}
