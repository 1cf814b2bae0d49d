/*
 * On success, puts the response body, a ProgramParamHolder, into the result intent under
 * extra_params; the context and request id go to ApiCallback, and nothing is written to AppState.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParamHolder;

public class ProgramParamsCallback extends ApiCallback<ProgramParamHolder> {

    public ProgramParamsCallback(ProgramParamsHandler apiRequests, Context context, String requestId) {
        super(context, requestId);
    }

    @Override
    public void onSuccessResponse(Response<ProgramParamHolder> response, Intent intent) {
        intent.putExtra("extra_params", response.body());
    }
}
