/*
 * Handles the reply to marking a chat as read. On success, if the consult open in AppState is this
 * chat, its details are loaded again through ApiRequests using the owner's context.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ChatReadCallback extends ApiCallback<SimpleResponse> {
    public final PostponeRequestTask owner;
    public final String chatId;

    public ChatReadCallback(PostponeRequestTask postponeRequestTask, Context context, String filter, String chatId) {
        super(context, filter);
        this.owner = postponeRequestTask;
        this.chatId = chatId;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // The null check covers the case where no consult is open; a different requestId skips the
        // reload.
        if (AppState.getInstance().consultState != null && chatId.equals(AppState.getInstance().consultState.requestId)) {
            new ApiRequests(this.owner.context).loadRequestDetails(chatId);
        }
    }
}
