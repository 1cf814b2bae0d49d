/*
 * Asks the server for its current working version and passes the reply to WorkingVersionCallback.
 * That callback decides between offering an update and marking a pending load.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class WorkingVersionRequest extends BaseRequest {

    public WorkingVersionRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        service.getWorkingVersion()
            .enqueue(new WorkingVersionCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_working_version"));
    }

}
