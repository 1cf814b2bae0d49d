/*
 * Wraps one chat item as a Runnable whose run hands it to addMessage on the consult state of the
 * AppState singleton.
 */
package app.auth.request;

import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;

public class ChatItemAddRunnable implements Runnable {

    public final ChatItem chatItem;

    public ChatItemAddRunnable(UploadAttachmentTask uploadAttachmentTask, ChatItem chatItem) {
        this.chatItem = chatItem;
    }

    @Override
    public void run() {
        AppState.getInstance().consultState.addMessage(chatItem);
    }
}
