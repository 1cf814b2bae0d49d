package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class CheckupOfferUpdateData extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher processor) {

        processor.handler.post(new Runnable() {
            @Override
            public void run() {

                String currentRequestId = AppState.getInstance().consultState.requestId;

                if (arguments.requestId.equals(currentRequestId)) {

                    ApiRequests requests = new ApiRequests(processor.context);
                    requests.requestCheckupOffer(CheckupOfferUpdateData.this.result.offerBuyCheckupId);

                }

            }
        });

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
        @SerializedName("notification_id")
        public Integer notificationId;

        @Expose
        @SerializedName("offer_buy_checkup_id")
        public String offerBuyCheckupId;

    }

}
