/*
 * Sends the decline-checkup call for a chat. Unlike accepting, only the chat id from the bundle
 * key id is sent. The reply goes to DeclineCheckupCallback, which ignores it.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.network.request.BaseRequest;

public class DeclineCheckupRequest extends BaseRequest {
    public DeclineCheckupRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        String chatId = args.getString("id");
        Call<SimpleResponse> req = service.declineCheckup(chatId);
        req.enqueue(new DeclineCheckupCallback(this, context, null));
    }
}
