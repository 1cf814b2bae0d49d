/*
 * Handles a computed auth token for the active session. When the session's callType is 3, the
 * token is stored as the client hash and the call listener's onCallEnded is invoked.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.call.CallController;
import app.call.VoxImplantCall;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.conversation.VoxImplantTokenHolder;

public class VoxTokenCallback extends ApiCallback<VoxImplantTokenHolder> {

    public VoxTokenCallback(VoxTokenLoader loader, Context context, String action) {
        super(context, action);
    }

    @Override
    public void onSuccessResponse(Response<VoxImplantTokenHolder> response, Intent intent) {
        // The session is read when the response arrives, not when the request was sent. A session
        // of any other type is left untouched.
        CallController controller = AppState.getInstance().consultState.session;
        // call type 3 is a VoxImplant call
        if (controller.callType == 3) {
            VoxImplantCall voxCall = (VoxImplantCall) controller;
            String token = response.body().data.token;
            // The hash is set before the listener is notified.
            voxCall.client.hash = token;
            ((VoxImplantCall) voxCall.client.listener).listener.onCallEnded();
        }
    }
}
