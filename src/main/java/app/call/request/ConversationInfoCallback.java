/*
 * Handles a fetched conversation record. If the record is an initiated conversation and no call
 * session is active, it opens the call dialog, sends an incoming-call notice and stores the
 * conversation in the shared consult state. Every non-null record is then passed to the loader's
 * closeFinishedCall, which can mark the result intent so call screens close.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.chat.call.BaseActivity;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.receiver.IncomingCallReceiver;

import ru.valvator.doctor.ui.call.CallDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ConversationHolder;

public class ConversationInfoCallback extends ApiCallback<ConversationHolder> {

    /**
     * The loader that sent the request. Its context launches the dialog and the notice, and its
     * closeFinishedCall completes the handling.
     */
    public final ConversationInfoLoader loader;
    /**
     * The id taken from the request bundle. When the id is the string "0", the dialog opens only
     * while an app activity is in the foreground.
     */
    public final String conversationId;

    public ConversationInfoCallback(ConversationInfoLoader loader, Context context, String action, String conversationId) {
        super(context, action);
        this.loader = loader;
        this.conversationId = conversationId;
    }

    @Override
    public void onSuccessResponse(Response<ConversationHolder> response, Intent intent) {
        Conversation conversation = response.body().conversation;
        // Example: status "initiated", no session, id "0" and the app in the background gives no
        // dialog. The same case with id "abc" opens the dialog. The conversation is stored only
        // after the dialog and the notice have been sent.
        if (conversation != null && conversation.status.equals("initiated") &&
                AppState.getInstance().consultState.session == null &&
                (BaseActivity.isInForeground() || !"0".equals(conversationId))) {
            CallDialogActivity.launch(loader.context, conversation.requestId, conversation.doctorId);
            IncomingCallReceiver.sendIncomingCall(loader.context, conversation.conversationId,
                    conversation.requestId, false, null);
            AppState.getInstance().consultState.conversation = conversation;
        }

        // Runs for each non-null record, including one just stored above. closeFinishedCall acts
        // only on started or ended statuses, so an initiated record stored here stays in place.
        if (conversation != null) {
            loader.closeFinishedCall(conversation, intent);
        }
    }
}
