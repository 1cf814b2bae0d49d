/*
 * Sends a favorite removal by id. The same id goes to RemoveFavoriteCallback, which uses it to
 * find and reset the matching doctors in AppState.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RemoveFavoriteHandler extends BaseRequest {

    public RemoveFavoriteHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String id = bundle.getString("id");
        Call<SimpleResponse> call = service.removeFavorite(id);
        call.enqueue(new RemoveFavoriteCallback(this, context, null, id));
    }
}
