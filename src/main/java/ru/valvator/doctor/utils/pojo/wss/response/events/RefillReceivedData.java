/*
 * Reacts to a push event saying an account refill for an order arrived. When the event's order id
 * matches the order the app is waiting on in AppState, the wait is cleared and a local
 * payment-received broadcast goes out. The balance is then reloaded through ApiRequests. All of
 * this runs later on the dispatcher's handler, not inside process.
 */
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

public class RefillReceivedData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public RefillReceivedResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public Object arguments;

    public class RefillReceivedResult {
        @Expose
        @SerializedName("notification_id")
        public Integer notificationId;

        @Expose
        @SerializedName("order_id")
        public String orderId;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process see it;
     * the intent carries no extras.
     */
    private static void sendPaymentReceivedIntent(final Context context) {

        Intent intent = new Intent();
        intent.setAction("ru.valvator.mobidoctor.meltetra.filter.ws.payment_received");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Releases the screens waiting for a payment when this order is the one the app awaits;
     * false for any other order.
     */
    static boolean releaseAwaitedPayment(Context context, String orderId) {
        if (orderId == null || !orderId.equals(AppState.getInstance().views.lastQuery)) {
            return false;
        }
        // Cleared before broadcasting so a repeated event for the same order finds lastQuery null
        // and returns false. For example, a second "42" compares against null and sends nothing.
        AppState.getInstance().views.lastQuery = null;
        sendPaymentReceivedIntent(context);
        return true;
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // The balance reload happens only for the awaited order; events for any other
                // order do nothing at all.
                if (releaseAwaitedPayment(dispatcher.context, result.orderId)) {
                    (new ApiRequests(dispatcher.context)).loadBalance();
                }
            }
        });
    }
}
