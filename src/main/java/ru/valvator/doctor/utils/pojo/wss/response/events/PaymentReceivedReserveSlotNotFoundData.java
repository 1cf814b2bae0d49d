package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a payment that arrived after the held slot was lost: the money stays on the balance
 * and no request is created. The waiting screens are released, the held reserve is dropped and
 * the balance is reloaded.
 */
public class PaymentReceivedReserveSlotNotFoundData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result {
        @Expose
        @SerializedName("order_id")
        public String orderId;
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RefillReceivedData.releaseAwaitedPayment(dispatcher.context, result.orderId)) {
                    Reserve reserve = AppState.getInstance().views.reserve;
                    if (reserve != null) {
                        AppState.getInstance().views.setReserve((Reserve) null);
                    }
                    new ApiRequests(dispatcher.context).loadBalance();
                }
            }
        });
    }
}
