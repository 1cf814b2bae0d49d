/*
 * Starts a logo download for the URL under the "url" key and passes that same URL to
 * ProgramImageCallback, which matches it against program logos when the bytes arrive.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class ProgramImageHandler extends BaseRequest {

    public ProgramImageHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String logo = params.getString("url");

        service.getProgramImage(logo).enqueue(new ProgramImageCallback(this, logo));
    }
}
