/*
 * Fetches the current laboratory order for a chat, using the chat id from the bundle key id. The
 * reply goes to LaboratoryOrderCallback, which attaches it to the matching chat messages.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryOrderHolder;

import app.network.request.BaseRequest;

public class LaboratoryOrderRequest extends BaseRequest {
    public LaboratoryOrderRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        String chatId = args.getString("id");
        Call<LaboratoryOrderHolder> req = service.getLaboratoryOrder(chatId);
        req.enqueue(new LaboratoryOrderCallback(this, context, null));
    }
}
