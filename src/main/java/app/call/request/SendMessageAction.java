/*
 * Enqueues a sendMessage call with the request_id and message from the Bundle. Its
 * SendMessageCallback gets a null request name and does nothing on success.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class SendMessageAction extends BaseRequest {

    public SendMessageAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String requestId = bundle.getString("request_id");
        String message = bundle.getString("message");

        Call messageCall = service.sendMessage(requestId, message);
        messageCall.enqueue(new SendMessageCallback(this, context, null));
    }
}
