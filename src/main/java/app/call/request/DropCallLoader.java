/*
 * Reads "conversation_id" from the bundle, asks the service to drop that call, and enqueues the
 * request asynchronously with DropCallCallback and its fixed action string.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.DropCallInfo;

public class DropCallLoader extends BaseRequest {

    public DropCallLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        // A missing key gives null, and that null is passed to service.dropCall unchanged.
        String conversationId = data.getString("conversation_id");

        Call<DropCallInfo> call = service.dropCall(conversationId);
        call.enqueue(new DropCallCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.drop_call"));
    }
}
