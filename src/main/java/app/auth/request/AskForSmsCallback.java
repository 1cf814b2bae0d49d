/*
 * Callback for the SMS request sent by AskForSmsTask. On a successful response it copies the
 * country id and phone it was built with into the outgoing intent, so anything receiving that
 * action filter can tell which number the SMS went to.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.net.ApiCallback;

public class AskForSmsCallback extends ApiCallback<SimpleResponse> {

    public final String countryId;
    public final String phone;

    public AskForSmsCallback(AskForSmsTask task, Context context,
                             String actionFilter, String countryId,
                             String phone) {
        super(context, actionFilter);
        this.countryId = countryId;
        this.phone = phone;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        intent.putExtra("extra_country_id", countryId);
        intent.putExtra("extra_phone", phone);
    }
}
