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
 * Result of unregistering a push device. Nothing waits for it, so the answer is dropped.
 */
public class PushDeviceRemoveCallback implements Callback<ResponseBody> {
    public final PushDeviceRemoveHandler owner;

    public PushDeviceRemoveCallback(PushDeviceRemoveHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
