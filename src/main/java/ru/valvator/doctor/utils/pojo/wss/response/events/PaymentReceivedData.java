package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfo;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a consultation payment reaching the user's balance. Only the payment the app is
 * waiting for counts: the waiting screens are released, the balance is reloaded and, for a
 * chosen doctor, the held slot is booked now that the money is there.
 */
public class PaymentReceivedData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public PaymentReceivedResult result;

    public class PaymentReceivedResult {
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
                    ApiRequests requests = new ApiRequests(dispatcher.context);
                    requests.loadBalance();
                    // The reserve handler creates the request from the held slot once the
                    // reserve is known.
                    PaymentInfo paymentInfo = AppState.getInstance().views.paymentInfo;
                    if (paymentInfo != null && "chosen".equals(paymentInfo.type)) {
                        requests.requestReserve(true);
                    }
                }
            }
        });
    }
}
