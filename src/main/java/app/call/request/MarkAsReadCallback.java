package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.network.callback.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.MarkAsRead;

/** No code for successful response. */
public class MarkAsReadCallback extends ApiCallback<MarkAsRead> {

    /**
     * The action argument is not stored; only context and requestName reach the superclass.
     */
    public MarkAsReadCallback(MarkAsReadAction action, Context context, String requestName) {
        super(context, requestName);
    }

    @Override
    public void onSuccess(Response<MarkAsRead> response, Intent intent) {

    }

    @Override
    public void onError(Intent intent, Throwable t) {
    }
}
