/*
 * Downloads a store program picture from the bundle's "url"; the callback gets the same URL to
 * find which programs the picture belongs to.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class StoreProgramImageAction extends BaseRequest {

    public StoreProgramImageAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        final String pictureUrl = data.getString("url");
        service.getProgramImage(pictureUrl).enqueue(new StoreProgramImageCallback(this, pictureUrl));
    }
}
