/*
 * Completes a create-password call. A success adds no extra data, while an error response has the
 * server's message copied into the intent under error_message before the base error handling runs.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CreatePasswordCallback extends ApiCallback<SimpleResponse> {
    public CreatePasswordCallback(CreatePasswordHandler createPasswordHandler, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void handleErrors(Call<SimpleResponse> call, Response<SimpleResponse> response, Intent intent) {
        // A null response or a null body leaves error_message unset.
        if (response !=  null &&
                response.body() != null) {
            intent.putExtra("error_message", response.body().message);
        }
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {

    }
}
