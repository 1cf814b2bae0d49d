/*
 * Handles the program-by-code lookup by attaching the parsed parameters, tagged with the code that
 * was asked for, to the status intent.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramByCodeParamHolder;

public class ProgramByCodeCallback extends ApiCallback<ProgramByCodeParamHolder> {

    public final String programCode;

    public ProgramByCodeCallback(GetProgramParamsByCodeAction action, Context context, String actionStatusKey, String programCode) {
        super(context, actionStatusKey);
        this.programCode = programCode;
    }

    @Override
    public void onSuccessResponse(Response<ProgramByCodeParamHolder> response, Intent statusIntent) {
        ProgramByCodeParamHolder data = response.body();
        // A null body adds no "extra_params" extra.
        if (data != null) {
            // The code comes from the request, not the reply, so receivers can tell which code
            // these parameters answer.
            data.programCode = programCode;
            statusIntent.putExtra("extra_params", data);
        }
    }
}
