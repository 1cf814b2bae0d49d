/*
 * Common base for server requests. Each subclass reads its inputs from the Bundle given to handle
 * and issues a call through the shared service, using the stored context.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public abstract class BaseRequest {

    public final Context context;
    public final NetworkRestService service;

    public BaseRequest(Context context, NetworkRestService service) {
        this.context = context;
        this.service = service;
    }

    public abstract void handle(Bundle extras);
}
