/*
 * Responds to an event that an existing offer changed. On the dispatcher's handler, when the
 * event's request is the one open in the consultation state, the offer is fetched again by its id.
 * Events for other requests are ignored, and unlike offer creation no chat item or unread count is
 * touched.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class RequestOfferUpdateData extends BasicWssEvent implements Processor {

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

    public class Result {
        @Expose
        @SerializedName("offer_request_id")
        public String offerRequestId;
    }

    /**
     * Only requestId is read, to decide whether the refetch happens.
     */
    public class Arguments {
        @Expose
        @SerializedName("request_id")
        public String requestId;
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // A null stored id fails the match because the event's id is the receiver of
                // equals.
                if (arguments.requestId.equals(
                        AppState.getInstance().consultState.requestId)) {

                    ApiRequests apiRequests = new ApiRequests(dispatcher.context);
                    apiRequests.getOfferRequest(result.offerRequestId);
                }
            }
        });
    }
}
