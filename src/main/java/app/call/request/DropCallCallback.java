/*
 * Success handler for the drop-call request. It only calls toString on the response body, keeps no
 * reference to the loader and writes no shared state.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.DropCallInfo;

public class DropCallCallback extends ApiCallback<DropCallInfo> {

    public DropCallCallback(DropCallLoader loader, Context context, String action) {
        super(context, action);
    }

    @Override
    public void onSuccessResponse(Response<DropCallInfo> response, Intent intent) {
        response.body().toString();
    }
}
