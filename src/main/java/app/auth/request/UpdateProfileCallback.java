/*
 * Handles the profile update response. It reads the saved name, phone and country id, passes them
 * to the owner's applyProfile, and adds is_mobile_changed to the intent.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.UpdatedInfo;

public class UpdateProfileCallback extends ApiCallback<UpdatedInfo> {
    public final UpdateProfileAction owner;

    public UpdateProfileCallback(UpdateProfileAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    /**
     * Only delegates to the base handler, so stored user info is not changed on errors.
     */
    @Override
    public void handleErrors(Call<UpdatedInfo> call, Response<UpdatedInfo> response, Intent intent) {
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onSuccessResponse(Response<UpdatedInfo> response, Intent intent) {
        final String firstName = response.body().firstName;
        final String phone = response.body().phone;
        final String countryId = response.body().country_id;
        // A missing mobileChanged flag counts as false, which also avoids unboxing a null Boolean.
        final boolean mobileChanged = response.body().mobileChanged != null ? response.body().mobileChanged : false;
        owner.applyProfile(firstName, phone, countryId, mobileChanged);
        intent.putExtra("is_mobile_changed", mobileChanged);
    }
}
