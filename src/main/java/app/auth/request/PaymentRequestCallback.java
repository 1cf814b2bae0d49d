/*
 * Handles the payment-info response for doctor payments. Success stores the payment info in shared
 * state, tagged with the payment type. When the error body says user_has_money, it starts the
 * request directly, chosen by payment type. For chosen it creates a request for the stored
 * reserve, or loads the reserve first. For on_duty and on_duty_therapist it sends that type's own
 * create request with the card id.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfoHolder;

public class PaymentRequestCallback extends ApiCallback<PaymentInfoHolder> {
    /**
     * These values come from GetPaymentInfoAction and are what each follow-up request is built
     * from.
     */
    public final GetPaymentInfoAction owner;
    public final String doctorId;
    public final String paymentType;
    public final String medicalCardId;

    public PaymentRequestCallback(GetPaymentInfoAction owner, Context context, String filter,
                                  String paymentType, String doctorId, String medicalCardId) {
        super(context, filter);
        this.owner = owner;
        this.paymentType = paymentType;
        this.doctorId = doctorId;
        this.medicalCardId = medicalCardId;
    }

    @Override
    public void handleErrors(Call<PaymentInfoHolder> call, Response<PaymentInfoHolder> response, Intent intent) {
        super.handleErrors(call, response, intent);
        if ("user_has_money".equals(response.body().errors)) {
            // Types other than the three cases match no branch, and nothing is sent.
            switch (paymentType) {
                case "chosen": {
                    // With a stored reserve, its scheduleId serves as the reserve id. A null
                    // scheduleId sends nothing.
                    if (AppState.getInstance().views.reserve != null) {
                        final String reserveId = AppState.getInstance().views.reserve.scheduleId;
                        if (reserveId != null) {
                            new ApiRequests(owner.context).createRequest(doctorId, reserveId, medicalCardId);
                        }
                    } else {
                        // Without a reserve, the reserve is loaded first, with
                        // should_instant_create_request set to true in the bundle.
                        ApiRequests apiRequests = new ApiRequests(owner.context);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("should_instant_create_request", true);
                        apiRequests.sendRequest("/mobile/user/get_reserve/", bundle);
                    }
                    break;
                }
                case "on_duty": {
                    // on_duty and on_duty_therapist differ only in endpoint; both send just
                    // medical_card_id.
                    ApiRequests apiRequests = new ApiRequests(owner.context);
                    Bundle bundle = new Bundle();
                    bundle.putString("medical_card_id", medicalCardId);
                    apiRequests.sendRequest("/mobile/user/create_on_duty_request/", bundle);
                    break;
                }
                case "on_duty_therapist": {
                    ApiRequests apiRequests = new ApiRequests(owner.context);
                    Bundle bundle = new Bundle();
                    bundle.putString("medical_card_id", medicalCardId);
                    apiRequests.sendRequest("/mobile/user/create_on_duty_request_therapist/", bundle);
                    break;
                }
            }
        }
    }

    @Override
    public void onSuccessResponse(Response<PaymentInfoHolder> response, Intent intent) {
        // Reset before reading, so a response without payment info leaves null rather than a
        // previous payment's data.
        AppState.getInstance().views.paymentInfo = null;
        final PaymentInfo paymentInfo = response.body().paymentInfo;
        if (paymentInfo != null) {
            paymentInfo.type = paymentType;
            AppState.getInstance().views.paymentInfo = paymentInfo;
        }
    }
}
