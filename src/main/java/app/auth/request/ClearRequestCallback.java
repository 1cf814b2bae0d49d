/*
 * Handles the reply to a history-clear request: on a 200 it reloads the request's details, but
 * only while that request is still the open consultation, and it ignores failures.
 */
package app.auth.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;

/**
 * After the history of a request is cleared, reloads that request's details if its chat is still
 * open, so the cleared messages disappear.
 */
public class ClearRequestCallback implements Callback<ResponseBody> {
    public final ClearRequestHandler owner;
    public final String requestId;

    public ClearRequestCallback(ClearRequestHandler owner, String requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The open request is read when the reply arrives, so if the user switched chats in the
        // meantime the reload is skipped.
        if (response.code() == 200 && requestId != null
                && requestId.equals(AppState.getInstance().consultState.requestId)) {
            new ApiRequests(owner.context).loadRequestDetails(requestId);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
