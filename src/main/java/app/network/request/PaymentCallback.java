/*
 * Both Retrofit callbacks are empty, so neither a response of any status nor a network failure
 * reaches the owner. The owner is held here but never read.
 */
package app.network.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the direct payment form post. The payment itself is finished in the payment web page,
 * so the answer here is dropped.
 */
public class PaymentCallback implements Callback<ResponseBody> {
    public final PaymentHandler owner;

    public PaymentCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
