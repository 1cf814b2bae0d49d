/*
 * Asks the server for the user's active reserve. The "should_instant_create_request" extra, false
 * when absent, tells ActiveReserveCallback whether to create a request from that reserve at once.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.ReserveHolder;
import app.network.request.BaseRequest;

public class GetReserveRequest extends BaseRequest {
	
	public GetReserveRequest(Context ctx, NetworkRestService service) {
		super(ctx, service);
	}
	
	@Override
	public void handle(Bundle extras) {
		boolean shouldInstantCreateRequest = extras.getBoolean("should_instant_create_request", false);
		Call<ReserveHolder> call = service.getReserve();
		call.enqueue(new ActiveReserveCallback(this, context, null, shouldInstantCreateRequest));
	}

}
