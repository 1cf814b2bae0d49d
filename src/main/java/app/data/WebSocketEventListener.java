/*
 * Receives the lifecycle callbacks and messages of one socket opened by WebSocketClient. On open
 * it records the socket on the client and sends the online-status command. Each text frame is
 * parsed as an envelope whose type, and for events the name, selects a concrete Processor class;
 * the same JSON data is then reparsed into that class and processed with a fresh Dispatcher. The
 * closing, closed and failure callbacks feed back into the client's shared state, either clearing
 * the socket or reconnecting. All callbacks run on OkHttp's threads, not on the client's handler
 * thread.
 */
package app.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssResponse;
import ru.valvator.doctor.utils.pojo.wss.response.WssResponseHolder;
import ru.valvator.doctor.utils.pojo.wss.response.events.AttachmentData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CancelRequestData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CheckupOfferCreateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CheckupOfferUpdateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ConclusionData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ConclusionNewData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ConversationData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CreateLaboratoryOrderData;
import ru.valvator.doctor.utils.pojo.wss.response.events.DropConversationData;
import ru.valvator.doctor.utils.pojo.wss.response.events.MarkAsReadData;
import ru.valvator.doctor.utils.pojo.wss.response.events.MessageData;
import ru.valvator.doctor.utils.pojo.wss.response.events.PaymentReceivedData;
import ru.valvator.doctor.utils.pojo.wss.response.events.PaymentReceivedReserveSlotNotFoundData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ProgramListChanged;
import ru.valvator.doctor.utils.pojo.wss.response.events.ProgramPaymentReceivedData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RefillReceivedData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestCompleteByError;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestCompleteData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestOfferCreateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestOfferUpdateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestRefundData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ReserveExpiredData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ReserveNextDutyData;
import ru.valvator.doctor.utils.pojo.wss.response.events.StartTypingData;
import ru.valvator.doctor.utils.pojo.wss.response.events.StopTypingData;
import ru.valvator.doctor.utils.pojo.wss.response.events.SubscriptionCanceledData;
import ru.valvator.doctor.utils.pojo.wss.response.events.SurveyStatusData;
import ru.valvator.doctor.utils.pojo.wss.response.events.SystemMessageData;
import ru.valvator.doctor.utils.pojo.wss.response.events.TakeConversationData;
import ru.valvator.doctor.utils.pojo.wss.response.responses.InvalidSessionResponse;

public class WebSocketEventListener extends WebSocketListener {

    /**
     * The client whose webSocket field this listener updates and whose methods it calls on close
     * and failure.
     */
    public final WebSocketClient service;
    /**
     * The token captured when this socket was requested. It is sent in the opening command even if
     * the client's sessionId has changed since then.
     */
    public final String sessionId;

    public WebSocketEventListener(WebSocketClient service, String sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public void onOpen(WebSocket _webSocket, Response response) {

        // Records the socket as current, so isConnected reports true and later close callbacks
        // recognize it.
        service.webSocket = _webSocket;
        // The online-status command is the first frame sent on every new connection.
        _webSocket.send(service.buildConnectionRequest(sessionId));


    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        // A new Dispatcher is built for each message from the client's context, and its Gson is
        // reused so every parse below goes through that one instance.
        Dispatcher dispatcher = new Dispatcher(service.context);

        Gson gson = dispatcher.gson;
        // Each frame is an envelope: type picks the branch, and data is a JsonObject that is
        // parsed again at each step below.
        WssResponseHolder responseHolder = gson.fromJson(text, WssResponseHolder.class);
        String responseType = responseHolder.type;


        Processor responseProcessor = null;
        // Types other than "response" and "event" leave the processor null, so those frames are
        // ignored.
        switch (responseType) {
            case "response":
                // The data is first read as BasicWssResponse only to inspect status and error,
                // then reparsed into the concrete class.
                JsonObject jsondata = responseHolder.data;
                BasicWssResponse response = gson.fromJson(jsondata, BasicWssResponse.class);

                if (response != null) {

                    // Only an error status with the invalid-session code produces a processor;
                    // successful and other error responses are dropped.
                    switch (response.status) {
                        case "error":
                            if (response.error != null) {
                                switch (response.error) {
                                    case "invalid_session_id_or_guid____unauthorized_access":
                                        responseProcessor = gson.fromJson(jsondata, InvalidSessionResponse.class);
                                        break;

                                }
                            }
                            break;
                    }

                }
                break;
            case "event":
                jsondata = responseHolder.data;
                // Read as BasicWssEvent only for its name; a null result ends handling here.
                BasicWssEvent event = gson.fromJson(jsondata, BasicWssEvent.class);
                if (event == null) {
                    return;
                }

                String eventName = event.name;

                // Each event path maps to one data class that is itself a Processor. For example,
                // "/mobile/user/cancel_request/" falls through to the doctor case, and both become
                // CancelRequestData. Names not listed leave the processor null, and the event is
                // ignored.
                switch (eventName) {
                    case "/mobile/user/start_typing/":
                        responseProcessor = gson.fromJson(jsondata, StartTypingData.class);
                        break;
                    case "/mobile/user/stop_typing/":
                        responseProcessor = gson.fromJson(jsondata, StopTypingData.class);
                        break;
                    case "/mobile/user/payment_received/":
                        responseProcessor = gson.fromJson(jsondata, PaymentReceivedData.class);
                        break;
                    case "/mobile/conversation/send_message/":
                        responseProcessor = gson.fromJson(jsondata, MessageData.class);
                        break;
                    case "/mobile/conversation/start/":
                        responseProcessor = gson.fromJson(jsondata, ConversationData.class);
                        break;
                    case "/mobile/conversation/take/":
                        responseProcessor = gson.fromJson(jsondata, TakeConversationData.class);
                        break;
                    case "/mobile/conversation/drop/":
                        responseProcessor = gson.fromJson(jsondata, DropConversationData.class);
                        break;
                    case "/mobile/doctor/add_conclusion/":
                        responseProcessor = gson.fromJson(jsondata, ConclusionData.class);
                        break;
                    case "/mobile/doctor/add_new_conclusion/":
                        responseProcessor = gson.fromJson(jsondata, ConclusionNewData.class);
                        break;
                    case "/mobile/doctor/add_request_attachment/":
                        responseProcessor = gson.fromJson(jsondata, AttachmentData.class);
                        break;
                    case "/mobile/user/add_request_attachment/":
                        // Uses the same class as the doctor attachment event above.
                        responseProcessor = gson.fromJson(jsondata, AttachmentData.class);
                        break;
                    case "/mobile/request_complete/":
                        responseProcessor = gson.fromJson(jsondata, RequestCompleteData.class);
                        break;
                    case "/mobile/request_complete_by_error/":
                        responseProcessor = gson.fromJson(jsondata, RequestCompleteByError.class);
                        break;
                    case "/mobile/user/mark_as_read/":
                        responseProcessor = gson.fromJson(jsondata, MarkAsReadData.class);
                        break;
                    case "/mobile/request_refund/":
                        responseProcessor = gson.fromJson(jsondata, RequestRefundData.class);
                        break;
                    case "/mobile/user/cancel_request/":
                    case "/mobile/doctor/cancel_request/":
                        responseProcessor = gson.fromJson(jsondata, CancelRequestData.class);
                        break;
                    case "/mobile/conversation/reserve-next-duty/":
                        responseProcessor = gson.fromJson(jsondata, ReserveNextDutyData.class);
                        break;
                    case "/mobile/conversation/send_message_system/":
                        responseProcessor = gson.fromJson(jsondata, SystemMessageData.class);
                        break;
                    case "/mobile/user/reserve_expired/":
                        responseProcessor = gson.fromJson(jsondata, ReserveExpiredData.class);
                        break;
                    case "/mobile/user/program_payment_received/":
                        responseProcessor = gson.fromJson(jsondata, ProgramPaymentReceivedData.class);
                        break;
                    case "/mobile/user/refill_received/":
                        responseProcessor = gson.fromJson(jsondata, RefillReceivedData.class);
                        break;
                    case "/mobile/user/payment_received_buy_reserve_slot_not_found/":
                        responseProcessor = gson.fromJson(jsondata, PaymentReceivedReserveSlotNotFoundData.class);
                        break;
                    case "/mobile/offer_user_buy_checkup_create/":
                        responseProcessor = gson.fromJson(jsondata, CheckupOfferCreateData.class);
                        break;
                    case "/mobile/offer_user_buy_checkup_update/":
                        responseProcessor = gson.fromJson(jsondata, CheckupOfferUpdateData.class);
                        break;
                    case "/mobile/laboratory_order_create/":
                        responseProcessor = gson.fromJson(jsondata, CreateLaboratoryOrderData.class);
                        break;
                    case "/mobile/user/anket/status/":
                        responseProcessor = gson.fromJson(jsondata, SurveyStatusData.class);
                        break;
                    case "/mobile/offer_user_request_create/":
                        responseProcessor = gson.fromJson(jsondata, RequestOfferCreateData.class);
                        break;
                    case "/mobile/offer_user_request_update/":
                        responseProcessor = gson.fromJson(jsondata, RequestOfferUpdateData.class);
                        break;
                    case "/mobile/user/subscription_canceled/":
                        responseProcessor = gson.fromJson(jsondata, SubscriptionCanceledData.class);
                        break;

                    // The attached and activated program events both map to ProgramListChanged.
                    case "/mobile/program/attached/":
                        responseProcessor = gson.fromJson(jsondata, ProgramListChanged.class);
                        break;
                    case "/mobile/program/activated/":
                        responseProcessor = gson.fromJson(jsondata, ProgramListChanged.class);
                        break;
                }
                break;
        }

        // Processing runs on the OkHttp callback thread, right after parsing, with the dispatcher
        // built above.
        if (responseProcessor != null) {
            responseProcessor.process(dispatcher);
        }

    }

    @Override
    public void onClosing(WebSocket _webSocket, int code, String reason) {
        // The server has started closing. Only the current socket clears client state, so a stale
        // listener cannot tear down a newer connection. disconnect sends the going-away close and
        // clears sessionId without reconnecting.
        if (service.webSocket == _webSocket) {
            service.disconnect();
        }
    }

    @Override
    public void onFailure(WebSocket _webSocket, Throwable t, Response response) {
        // Sockets are not compared here: any failure calls reconnect. That drops the current
        // socket and queues a delayed connect if a token exists and the user is logged in.
        service.reconnect();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // This is the final close of the socket. The reference is cleared only if it is still the
        // current one, and sessionId is left unchanged.
        if (service.webSocket == webSocket) {
            service.webSocket = null;
        }
    }
}
