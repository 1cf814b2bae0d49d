/*
 * Sends first name, phone and country id to the server. Once UpdateProfileCallback receives the
 * confirmed values, applyProfile copies them into the stored user info.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.doctor.data.AppState;
import app.format.MegatonStatus;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;

public class UpdateProfileAction extends BaseRequest {

    public UpdateProfileAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        final String firstName = bundle.getString("first_name");
        final String phone = bundle.getString("phone");
        final String countryId = bundle.getString("country_id");

        service.updateProfile(firstName, phone, countryId).enqueue(new UpdateProfileCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.update_profile"));
    }

    /**
     * Requires userInfo in AppState to be set. The object is changed in place and then handed back
     * to setUserInfo.
     */
    public final void applyProfile(String firstName, String phone, String countryId, boolean mobileChanged) {
        final BaseUserInfo baseUserInfo = AppState.getInstance().userInfo;
        baseUserInfo.firstName = firstName;
        baseUserInfo.phone = phone;
        baseUserInfo.countryId = countryId;
        AppState.getInstance().setUserInfo(baseUserInfo);
        // A changed mobile number resets approval to false and status to UNDEFINED. Approval stays
        // off until VerifyIntentCallback sets it back to true.
        if (mobileChanged) {
            AppState.getInstance().setMobileApproved(false);
            AppState.getInstance().setUserStatus(MegatonStatus.UNDEFINED);
        }
    }
}
