/*
 * Looks up program parameters for the bundle's "code" and passes the code to ProgramByCodeCallback
 * so it can be stamped onto the reply.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class GetProgramParamsByCodeAction extends BaseRequest {

    public GetProgramParamsByCodeAction(Context context, NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        // A missing key gives null, which is both sent and later stamped on the result.
        String code = data.getString("code");

        String actionName = "ru.valvator.mobidoctor.meltetra.filter.get_params_by_code";

        service.getProgramParamsByCode(code)
                .enqueue(new ProgramByCodeCallback(this, context, actionName, code));
    }
}
