/*
 * Completes a send-message call; the success hook is empty and the action argument is not stored,
 * so failures fall to ApiCallback's own handling.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.MessageInfo;

/** No code for successful response. */
public class SendMessageCallback extends ApiCallback<MessageInfo> {

    public SendMessageCallback(SendMessageAction action, Context context, String requestName) {
        super(context, requestName);
    }

    @Override
    public void onSuccessResponse(Response<MessageInfo> response, Intent intent) {

    }
}
