/*
 * Sends a clear request for the id found under request_id in the extras and hands the call to a
 * ClearRequestCallback built with this handler and the same id.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class ClearRequestHandler extends BaseRequest {
    public ClearRequestHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String requestId = extras.getString("request_id");
        Call<ResponseBody> call = service.clearRequest(requestId);

        call.enqueue(new ClearRequestCallback(this, requestId));
    }
}
