/*
 * Sends the subject and text extras to chat support. The reply goes to ChatSupportCallback,
 * registered under the chat-support filter name so that ApiCallback can report the outcome.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class ChatSupportRequest extends BaseRequest {

    public ChatSupportRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String subject = extras.getString("subject");
        String text = extras.getString("text");
        service.sendToChatSupport(subject, text)
            .enqueue(new ChatSupportCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.chat_support"));
    }
}
