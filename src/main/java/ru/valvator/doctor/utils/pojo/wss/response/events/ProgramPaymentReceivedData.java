package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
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

    private void sendPaymentReceivedIntent(final Context context) {

        Intent intent = new Intent();
        intent.setAction("ru.valvator.mobidoctor.meltetra.filter.ws.payment_received");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.orderId.equals(AppState.getInstance().views.lastQuery)) {
                    AppState.getInstance().views.lastQuery = null;
                    sendPaymentReceivedIntent(dispatcher.context);
                    ApiRequests requests = new ApiRequests(dispatcher.context);
                    requests.loadBalance();
                    requests.loadProgramsList();
                }
            }
        });
    }
}
