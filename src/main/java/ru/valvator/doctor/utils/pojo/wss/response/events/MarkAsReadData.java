package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for the messages of a request being read. In the open chat of that request every row
 * written by someone other than the reader turns "read", and the chat redraws its rows.
 */
public class MarkAsReadData extends BasicWssEvent implements Processor {

    /**
     * Id of the user who read the messages.
     */
    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public MarkAsReadArguments arguments;

    @Override
    public void process(final Dispatcher processor) {
        processor.handler.post(new Runnable() {
            @Override
            public void run() {
                ChatState consultState = AppState.getInstance().consultState;
                String currentRequestId = consultState.requestId;
                if (arguments == null || currentRequestId == null || !currentRequestId.equals(arguments.requestId)
                        || consultState.messages == null) {
                    return;
                }
                for (ChatItem item : consultState.messages) {
                    if (item.authorId != null && !item.authorId.equals(eventOriginatorId)) {
                        item.status = "read";
                    }
                }
                consultState.store.notifyObservers(AppState.StateEvent.TEMP_MESSAGE_READ, null);
            }
        });
    }

    public static class MarkAsReadArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

    }

}
