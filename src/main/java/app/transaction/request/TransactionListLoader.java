/*
 * Reads "length", "start" and "mode" from the bundle, requests that slice of the transaction list,
 * and enqueues it with TransactionListCallback. The mode and start values go to the callback,
 * which uses them to choose between appending and replacing and to reject out-of-date pages.
 */
package app.transaction.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.transactions.TransactionHolder;

public class TransactionListLoader extends BaseRequest {

    public TransactionListLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String length = data.getString("length");
        String start = data.getString("start");
        String mode = data.getString("mode");

        Call<TransactionHolder> call= service.getTransactionsList(length, start);
        call.enqueue(new TransactionListCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter. transaction.list", mode, start));
    }
}
