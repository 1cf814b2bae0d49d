/*
 * Drops an expired reserve from the order view state. On the dispatcher's handler it compares the
 * reserve id in the event's result with the reserve currently held and clears that reserve only
 * when they match. An expiry for an older or different reserve therefore leaves the current one in
 * place.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class ReserveExpiredData extends BasicWssEvent implements Processor {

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
     * Its timestamp is numeric, unlike the event's outer string timestamp; only reserveId is read
     * by process.
     */
    public static class Result {
        @Expose
        @SerializedName("notification_id")
        public Integer notificationId;

        @Expose
        @SerializedName("timestamp")
        public Integer timestamp;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("caller")
        public String caller;

        @Expose
        @SerializedName("reserve_id")
        public String reserveId;
    }

    public static class Arguments {
        @Expose
        @SerializedName("timestamp")
        public Integer timestamp;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("caller")
        public String caller;

        @Expose
        @SerializedName("reserve_id")
        public String reserveId;
    }

    @Override
    public void process(final Dispatcher processor) {
        processor.handler.post(new Runnable() {
            @Override
            public void run() {
                Reserve reserve = AppState.getInstance().views.reserve;
                // The held reserve's id is the receiver, so a null result.reserveId never matches.
                // For example, a held "r2" with an event for "r1" keeps the reserve.
                if (reserve != null && reserve.id.equals(result.reserveId)) {
                    // The cast gives null the static type Reserve, which decides which setReserve
                    // signature is called.
                    AppState.getInstance().views.setReserve((Reserve) null);
                }
            }
        });
    }
}
