/*
 * Adds the doctor named by the doctor_id extra to favorites. The same id goes to FavoriteCallback
 * so that the reply can be stored under it, and a null filter name is used.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class FavoriteRequest extends BaseRequest {

    public FavoriteRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        final String doctorId = extras.getString("doctor_id");
        service.addFavorite(doctorId)
            .enqueue(new FavoriteCallback(this, context, null, doctorId));
    }

}
