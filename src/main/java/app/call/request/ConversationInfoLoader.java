/*
 * Requests a conversation record by the bundle's "conversation_id" and lets its callback match the
 * shared consult state to the server's status. closeFinishedCall makes two separate checks. The
 * first stops and clears a matching active session whose call has ended, and marks the intent with
 * extra_should_close. The second marks extra_should_close_call_view when the stored conversation
 * matches and the status is started or ended.
 */
package app.call.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;

import app.call.CallController;
import app.doctor.data.AppState;
import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ConversationHolder;

public class ConversationInfoLoader extends BaseRequest {

    public ConversationInfoLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String conversationId = data.getString("conversation_id");
        Call<ConversationHolder> call= service.getConversation(conversationId);
        // The id is also given to the callback, because the callback uses it to decide whether the
        // dialog may open while the app is in the background.
        call.enqueue(new ConversationInfoCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter. conversation_info", conversationId));
    }

    /**
     * Called from ConversationInfoCallback for each non-null response. The first check compares
     * the session's callName with conversation.id. The second compares the stored conversation's
     * conversationId with conversation.id.
     */
    public final void closeFinishedCall(Conversation conversation, Intent intent) {
        CallController currentCall = AppState.getInstance().consultState.session;
        if (currentCall != null && currentCall.callName.equals(conversation.id) && (
                (conversation.status.equals("finished")) ||
                        (conversation.status.equals("missed")) ||
                        (conversation.status.equals("dropped")) ||
                        (conversation.status.equals("dropped_by_system")))) {

            // Order matters here. The session is stopped before the shared references are cleared.
            // Because the stored conversation is cleared here, the second check below reads null
            // and adds no call-view extra in this case.
            currentCall.stop();
            AppState.getInstance().consultState.conversation = null;
            AppState.getInstance().consultState.setSession(null);
            intent.putExtra("extra_should_close", true);
        }

        Conversation currentConversation = AppState.getInstance().consultState.conversation;
        // Example: stored conversation "c1" and response id "c1" with status "started". "started"
        // is not in the first list, so the session is left running and only
        // extra_should_close_call_view is set.
        if (currentConversation != null && currentConversation.conversationId.equals(conversation.id) &&
                ((conversation.status.equals("started"))
                        || (conversation.status.equals("finished")) ||
                        (conversation.status.equals("missed")) ||
                        (conversation.status.equals("dropped")) ||
                        (conversation.status.equals("dropped_by_system")))) {
            intent.putExtra("extra_should_close_call_view", true);
        }
    }
}
