/*
 * Acts on the server's yes/no answer about a phone number. On yes, it marks the local intent and
 * sends the follow-up request bundle, if one was given, through a new ApiClient. On no, it shows
 * an info dialog with the error message for an unsupported number.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Response;

import app.data.ApiClient;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.IsBeeline;
import ru.valvator.meltetra.R;

public class IsBeelineCallback extends ApiCallback<IsBeeline> {

    public final IsBeelineRequest handler;
    /**
     * Optional follow-up request. When it is null, a yes answer sends nothing and leaves the local
     * intent unmarked.
     */
    public final Bundle extraRequest;

    public IsBeelineCallback(IsBeelineRequest handler, Context context, String filterName, Bundle extraRequest) {
        super(context, filterName);
        this.handler = handler;
        this.extraRequest = extraRequest;
    }

    @Override
    public void onSuccessResponse(Response<IsBeeline> response, Intent localIntent) {
        if (response.body().isBeeline) {
            if (extraRequest != null) {
                localIntent.putExtra("extra_is_beeline", true);
                new ApiClient(handler.context.getApplicationContext()).sendRequest(extraRequest);
            }
        } else {
            InfoDialogActivity.start(handler.context, handler.context.getString(R.string.error_not_beeline_number), handler.context.getString(R.string.dialog_activity_ok));
        }
    }
}
