/*
 * Holds the current consultation chat: call session, messages, request id, doctor, survey,
 * laboratory cache and checkup info. Setters store a value and notify AppState observers with a
 * TEMP_ event. setMessages rebuilds the list with a date item before each day, and addMessage
 * appends a date item when the day changes. A bitmap or conclusion already loaded for a message is
 * copied onto the incoming item with the same id.
 */
package app.doctor.data;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.call.CallController;
import app.format.LocaleDates;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;

public class ChatState {
    public final AppState store;
    public CallController session;
    /**
     * Null until setMessages runs, and null again after reset. While it is null, addMessage
     * ignores incoming items.
     */
    public List<ChatItem> messages = null;
    public String requestId;
    public boolean flagged;
    public String doctorId;
    public FullConsultRequest currentRequest;
    public SurveyState survey;
    public Conversation conversation;
    public Map<String, Laboratory> laboratoryCache = new HashMap<>();
    public boolean loading = false;
    public CheckupInfo checkupInfo;
    /** Set when the laboratory filters change; the map moves its camera to the new list once. */
    public boolean moveCameraToLaboratories;

    public ChatState(AppState store) {
        this.store = store;
        // The survey is created here and again in reset, never shared between chats.
        survey = new SurveyState(store);

    }

    public void setSession(final CallController session) {
        this.session = session;
        store.notifyObservers(AppState.StateEvent.TEMP_SESSION, null);
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
        store.notifyObservers(AppState.StateEvent.TEMP_REQUEST_DOCTOR, null);
    }

    /**
     * Removes every item whose action is "ellipsis". addMessage calls it before appending.
     */
    public final void removeEllipsisItems() {
        if (messages != null) {
            for (Iterator<ChatItem> iter = messages.iterator(); iter.hasNext();) {
                ChatItem item = iter.next();
                if (item.action.equals("ellipsis")) {
                    iter.remove();
                }
            }
        }
    }

    public void setMessages(List<ChatItem> messages) {
        // For each new item whose id matches an old one, the old bitmap is copied for
        // attachment_added items that have none. For new_conclusion_added items, the old
        // conclusion is copied when the new one is null. The old list may include date items, and
        // every pair of items is compared.
        if (this.messages != null && messages != null) {
            for (ChatItem newItem : messages) {
                for (ChatItem oldItem : this.messages) {
                    if (newItem.id.equals(oldItem.id)) {
                        if (newItem.action.equals("attachment_added")) {
                            if (newItem.getBitmap() == null) {
                                newItem.setBitmap(oldItem.getBitmap());
                            }
                        }
                        if (newItem.action.equals("new_conclusion_added")) {
                            if (newItem.conclusion == null) {
                                newItem.conclusion = oldItem.conclusion;
                            }
                        }
                    }
                }
            }
        }

        // insert a date item before the first message and wherever the day changes
        if (messages != null && !messages.isEmpty()){
            // Example: a and b on one day and c on the next give [date(a), a, b, date(c), c]. Days
            // are compared by their dayMonthPadded text.
            List<ChatItem> newItems = new ArrayList<>();
            newItems.add(ChatItem.makeDateChatItem(messages.get(0)));
            for (int i = 0; i < messages.size() - 1; i++) {
                ChatItem curItem = messages.get(i);
                ChatItem nextItem = messages.get(i + 1);
                newItems.add(curItem);

                if (!LocaleDates.dayMonthPadded.format(curItem.getDate())
                        .equals(LocaleDates.dayMonthPadded.format(nextItem.getDate()))) {
                    newItems.add(ChatItem.makeDateChatItem(nextItem));
                }
            }
            // The loop stops one short, so the last message is added here. A one-message list
            // becomes [date, message].
            newItems.add(messages.get(messages.size() - 1));
            messages = newItems;
        }

        // Null clears the list, which reset relies on. Observers are notified in both cases.
        this.messages = messages;
        store.notifyObservers(AppState.StateEvent.TEMP_NEW_CHAT_INFO, null);
    }

    /**
     * Removes only the first stub found and notifies once. Nothing is sent when there is no stub.
     */
    public void removeAttachmentStub() {
        if (messages != null) {
            for (Iterator<ChatItem> iter = messages.iterator(); iter.hasNext();) {
                ChatItem item = iter.next();
                if (item.action.equals("attachment_added_stub")) {
                    iter.remove();
                    store.notifyObservers(AppState.StateEvent.TEMP_NEW_CHAT_INFO, null);
                    return;
                }
            }
        }
    }

    public void setRequestId(final String requestId) {
        // Notifies only on a real change. Setting "42" twice sends one event, while a null to null
        // call still sends one.
        if (this.requestId == null || !this.requestId.equals(requestId)) {
            this.requestId = requestId;
            store.notifyObservers(AppState.StateEvent.TEMP_NEW_REQUEST_ID, null);
        }
    }

    public void setCurrentRequest(final FullConsultRequest currentRequest) {
        this.currentRequest = currentRequest;
        store.notifyObservers(AppState.StateEvent.TEMP_REQUEST, null);
    }

    /**
     * Every item whose objectId matches gets the bitmap, and each match sends its own
     * TEMP_CHAT_IMAGE carrying extra_id.
     */
    public void applyImageToMessage(final String mediaId, final Bitmap bitmap) {
        if (messages != null) {
            for (ChatItem item : messages) {
                if (item.objectId != null && item.objectId.equals(mediaId)) {
                    item.setBitmap(bitmap);
                    Bundle extras = new Bundle();
                    extras.putString("extra_id", mediaId);
                    store.notifyObservers(AppState.StateEvent.TEMP_CHAT_IMAGE, extras);
                }
            }
        }
    }

    public void addMessage(final ChatItem item) {
        // Items for another request id, or that arrive before the list is loaded, are dropped
        // without an event.
        if (requestId != null && requestId.equals(item.requestId) && messages != null) {
            removeEllipsisItems();
            // A conversation_dropped or conversation_taken item whose objectId already appears
            // under that action is skipped, so repeated deliveries add only one entry.
            if (item.action.equals("conversation_dropped")) {
                for (ChatItem chatItem : messages) {
                    if (chatItem.action.equals("conversation_dropped") && chatItem.objectId.equals(item.objectId)) {
                        return;
                    }
                }
            }

            if (item.action.equals("conversation_taken")) {
                for (ChatItem chatItem : messages) {
                    if (chatItem.action.equals("conversation_taken") && chatItem.objectId.equals(item.objectId)) {
                        return;
                    }
                }
            }

            // Adds a date item only when the previous item's day text differs. An empty list gets
            // none.
            ChatItem prevItem = messages != null && !messages.isEmpty() ? messages.get(messages.size() - 1) : null;
            if (prevItem != null && !LocaleDates.dayMonthPadded.format(prevItem.getDate()).equals(LocaleDates.dayMonthPadded.format(item.getDate()))) {
                messages.add(ChatItem.makeDateChatItem(item));
            }
            messages.add(item);
            store.notifyObservers(AppState.StateEvent.TEMP_NEW_CHAT_MESSAGE, null);
        }
    }

    public void reset() {
        // Each of the first two calls sends its own event. The new survey sends none.
        setCurrentRequest((FullConsultRequest) null);
        setMessages(null);
        survey = new SurveyState(store);
    }

    /**
     * Gives the objectId to the first stub that has a stub id, and leaves later stubs unchanged.
     */
    public void attachObjectIdToStub(final String objectId) {
        if (messages != null) {
            for (ChatItem item : messages) {
                if (item.action.equals("attachment_added_stub")) {
                    if (item.hasStubId()) {
                        item.objectId = objectId;
                        return;
                    }
                }
            }
        }
    }
}
