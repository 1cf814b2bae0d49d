/*
 * Wraps one chat item as a Runnable; run passes it to addMessage on the consult state, the same
 * call that ChatItemAddRunnable makes.
 */
package app.auth.request;

import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;

public class ChatItemInsertRunnable implements Runnable {

    public final ChatItem chatItem;

    public ChatItemInsertRunnable(UploadAttachmentTask uploadAttachmentTask, ChatItem chatItem) {
        this.chatItem = chatItem;
    }

    @Override
    public void run() {
        AppState.getInstance().consultState.addMessage(chatItem);
    }
}
