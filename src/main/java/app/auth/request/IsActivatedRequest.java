/*
 * Checks whether the user's mobile number is activated, then resumes the actions that were waiting
 * on that check. Up to three nested bundles in the extras describe pending work: a payment, a slot
 * reservation and a program purchase. An error reply clears the mobile-approved flag and may open
 * the phone-confirmation screen. A successful reply sets the flag and turns each present bundle
 * into its own follow-up call, in that order.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.data.ApiClient;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.net.ApiCallback;
import app.network.request.BaseRequest;
import app.util.text.ViewUtils;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class IsActivatedRequest extends BaseRequest {

    public IsActivatedRequest(Context ctx, NetworkRestService service) {
        super(ctx, service);
    }

    @Override
    public void handle(final Bundle extras) {
        final Call<SimpleResponse> call = service.isActivated();
        // Any of these bundles may be null; a null bundle means that follow-up is skipped on
        // success and does not count toward opening the confirmation screen on error.
        final Bundle paymentBundle = extras.getBundle("extra_payment_bundle");
        final Bundle reserveBundle = extras.getBundle("extra_reserve_bundle");
        final Bundle beelineBundle = extras.getBundle("extra_beeline_bundle");
        call.enqueue(new ApiCallback<SimpleResponse>(context, "ru.valvator.mobidoctor.meltetra.filter.is_activated") {

            @Override
            public void handleErrors(Call<SimpleResponse> call, Response<SimpleResponse> response, Intent intent) {
                // With no pending bundle, an inactive account only clears the flag below, and no
                // screen opens.
                if ((paymentBundle != null || reserveBundle != null || beelineBundle != null)
                        && (response.body().errors.equals("user not activated"))) {
                    Intent activationIntent = new Intent(IsActivatedRequest.this.context, ConfirmMobileActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because this context need not be an
                    // Activity, and Android requires the flag to start an Activity from a
                    // non-Activity context.
                    activationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IsActivatedRequest.this.context.startActivity(activationIntent);
                }
                AppState.getInstance().setMobileApproved(false);
            }

            @Override
            public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
                AppState.getInstance().setMobileApproved(true);
                if (paymentBundle != null) {
                    new ApiRequests(IsActivatedRequest.this.context).buyWithTinkoff(
                            paymentBundle.getString("type"),
                            paymentBundle.getString("doctor_id"),
                            paymentBundle.getString("ammount"),
                            paymentBundle.getString("medical_card_id"));
                }
                if (reserveBundle != null) {
                    Context requestContext = IsActivatedRequest.this.context;
                    String doctorId = reserveBundle.getString("doctor_id");
                    String scheduleId = reserveBundle.getString("schedule_id");
                    String medicalCardId = reserveBundle.getString("medical_card_id");
                    // A copy of these params gets a "uri" entry naming the reserve-slot endpoint.
                    // It is then handed to an ApiClient built on the application context rather
                    // than the request's own context.
                    Bundle params = ViewUtils.buildBundle("doctor_id", doctorId, "schedule_id", scheduleId);
                    params.putString("medical_card_id", medicalCardId);
                    ApiClient dispatcher = new ApiClient(requestContext.getApplicationContext());
                    Bundle request = new Bundle(params);
                    request.putString("uri", "/mobile/user/reserve_slot/");
                    dispatcher.sendRequest(request);
                }

                if (beelineBundle != null) {
                    Context requestContext = IsActivatedRequest.this.context;
                    String productId = beelineBundle.getString("product_id");
                    String phone = beelineBundle.getString("phone");
                    // The program purchase runs only when the brand tag matches. Otherwise an
                    // AssertionError is thrown from this success callback, after the payment and
                    // reserve calls above have already been dispatched.
                    if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
                        throw new AssertionError("This is not beeline");
                    }
                    Bundle params = ViewUtils.buildBundle("product_id", productId, "phone", phone);
                    ApiClient dispatcher = new ApiClient(requestContext.getApplicationContext());
                    Bundle request = new Bundle(params);
                    request.putString("uri", "/mobile/user/buy_beeline_program/");
                    dispatcher.sendRequest(request);
                }

            }
        });
    }
}
