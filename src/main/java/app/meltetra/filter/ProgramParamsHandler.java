/*
 * Reads the program id from the "ido" key and requests that program's parameters, handing the
 * result to ProgramParamsCallback with a fixed action string that tags this request's result.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class ProgramParamsHandler extends BaseRequest {

    public ProgramParamsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String programId = params.getString("ido");
        service.getProgramParams(programId).enqueue(new ProgramParamsCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_program_param"));
    }
}
