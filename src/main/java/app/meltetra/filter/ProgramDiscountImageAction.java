/*
 * Downloads a discount logo from the bundle's "url" and gives the bundle's "type" to the callback
 * as the key for the decoded image.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class ProgramDiscountImageAction extends BaseRequest {

    public ProgramDiscountImageAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        final String pictureUrl = data.getString("url");
        final String type = data.getString("type");
        service.getProgramDiscountImage(pictureUrl).enqueue(new ProgramDiscountImageCallback(this, type));
    }
}
