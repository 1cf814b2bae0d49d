package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a program purchase being paid. For the payment the app is waiting for, the waiting
 * screens are released and the balance and the user's programs are reloaded.
 */
public class ProgramPaymentReceivedData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public ProgramPaymentReceivedResult result;

    public class ProgramPaymentReceivedResult {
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
                    requests.loadProgramsList();
                }
            }
        });
    }
}
