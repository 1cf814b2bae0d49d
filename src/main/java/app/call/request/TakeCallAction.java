/*
 * Enqueues a takeCall request built from conversation_id, guid and stream_video in the Bundle.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class TakeCallAction extends BaseRequest {
    public TakeCallAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String conversationId = bundle.getString("conversation_id");
        String guid = bundle.getString("guid");
        String streamVideo = bundle.getString("stream_video");

        Call takeCall = service.takeCall(conversationId, guid, streamVideo);
        // Unlike the other actions here, this callback gets the take_call filter as its request
        // name, and it keeps the action to reach the context.
        takeCall.enqueue(new TakeCallCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.take_call"));
    }
}
