/*
 * Processes an event saying a consultation request ended with an error. On the dispatcher's
 * handler it appends a chat item built from the event when the request is the one open in the
 * consultation state. It then reloads the request list in every case, whether or not the request
 * was open.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class RequestCompleteByError extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public RequestCompleteByErrorResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("arguments")
    public Object arguments;

    public static class RequestCompleteByErrorResult {
        @Expose
        @SerializedName("request_id")
        public String requestId;

    }

    @Override
    public void process(final Dispatcher processor) {
        processor.handler.post(new Runnable() {
            @Override
            public void run() {
                String currentRequestId = AppState.getInstance().consultState.requestId;
                // The stored id is null-checked first, so with no consultation open no chat item
                // is added; a null result.requestId never matches.
                if (currentRequestId != null && currentRequestId.equals(result.requestId)) {
                    AppState.getInstance().consultState.addMessage(
                            new ChatItem(RequestCompleteByError.this));
                }

                ApiRequests apiRequests = new ApiRequests(processor.context);
                apiRequests.loadRequests();
            }
        });
    }
}
