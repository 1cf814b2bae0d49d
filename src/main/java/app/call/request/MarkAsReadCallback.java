/*
 * Completes a mark-as-read call with no effect on either outcome. The success and failure hooks
 * are both empty, and the action argument is accepted but not stored.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.MarkAsRead;

/** No code for successful response. */
public class MarkAsReadCallback extends ApiCallback<MarkAsRead> {

    public MarkAsReadCallback(MarkAsReadAction action, Context context, String requestName) {
        super(context, requestName);
    }

    @Override
    public void onSuccessResponse(Response<MarkAsRead> response, Intent intent) {

    }

    @Override
    public void handleFailure(Intent intent, Throwable t) {
    }
}
