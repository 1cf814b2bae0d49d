/*
 * Fetches the current checkup offer for a chat, using the chat id from the bundle key id. The
 * reply goes to CheckupOfferCallback, which attaches it to the matching chat messages.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;

import app.network.request.BaseRequest;

public class CheckupOfferRequest extends BaseRequest {
    public CheckupOfferRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        String chatId = args.getString("id");
        Call<CheckupOfferHolder> req = service.getCheckupOffer(chatId);
        req.enqueue(new CheckupOfferCallback(this, context, null));
    }
}
