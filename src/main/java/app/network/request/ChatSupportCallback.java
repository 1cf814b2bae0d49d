/*
 * After a successful reply to a support chat message, shows an info dialog with the success text
 * and an OK button. It uses the context of the request that sent the message. Any other outcome is
 * left to ApiCallback.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class ChatSupportCallback extends ApiCallback<SimpleResponse> {

    /**
     * Supplies the context for the dialog strings and for starting the dialog.
     */
    public final ChatSupportRequest handler;

    public ChatSupportCallback(ChatSupportRequest handler, Context context, String filterName) {
        super(context, filterName);
        this.handler = handler;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent localIntent) {
        InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString(R.string.support_success), handler.context.getString(R.string.dialog_activity_ok));
    }
}
