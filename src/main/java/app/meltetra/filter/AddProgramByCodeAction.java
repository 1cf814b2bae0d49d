/*
 * Adds a program by code: flattens the "extra_params" bundle into a string map, posts it with
 * addProgramByCode, and lets AddProgramByCodeCallback report the result under a fixed status key.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class AddProgramByCodeAction extends BaseRequest {

    public AddProgramByCodeAction(Context context, NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        Map<String, String> paramsMap = new HashMap<>();
        // The caller must put a nested Bundle under "extra_params"; each value is read with
        // getString, so a non-String value maps to null.
        Bundle b = (Bundle) data.getParcelable("extra_params");
        for (String key : b.keySet()) {
            paramsMap.put(key, b.getString(key));
        }

        String actionName = "ru.valvator.mobidoctor.meltetra.filter.add_program_by_code";
        service.addProgramByCode(paramsMap).enqueue(new AddProgramByCodeCallback(this, context, actionName));
    }
}
