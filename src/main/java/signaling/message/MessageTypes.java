/*
 * Builds three static registries that tie label strings to message subclasses: client and call
 * types keyed by a "name" field, event types keyed by an "event" field. Each registry is created
 * from its base class, filled once in the static initializer, then published through a final
 * field, so reading any of these fields first runs class initialization and sees the whole set.
 * filterHeaders is a standalone helper that copies a header map down to a subset of its keys.
 */
package signaling.message;

import java.util.HashMap;
import java.util.Map;


public class MessageTypes {
    /**
     * Holds 17 ClientMessage subtypes, from __createConnection through
     * refreshOauthTokenSuccessful.
     */
    public static final SubtypeRegistry<ClientMessage> clientMessageTypes;
    /**
     * Holds 24 CallMessage subtypes; labels are case-sensitive and mix styles, so ReInvite and
     * handleReInvite map to different classes.
     */
    public static final SubtypeRegistry<CallMessage> callMessageTypes;
    /**
     * Holds 26 EventMessage subtypes, keyed by the event field rather than name.
     */
    public static final SubtypeRegistry<EventMessage> eventMessageTypes;

    static {
        // Labels are matched exactly as written; a new ClientMessage subclass gets a label only by
        // adding a line here.
        SubtypeRegistry<ClientMessage> clientTypes = new SubtypeRegistry<>(ClientMessage.class, "name");
        clientTypes.registerSubtype(CreateConnectionMessage.class, "__createConnection");
        clientTypes.registerSubtype(ConfirmPcMessage.class, "__confirmPC");
        clientTypes.registerSubtype(ConnectionFailedMessage.class, "__connectionFailed");
        clientTypes.registerSubtype(ConnectionSuccessfulMessage.class, "__connectionSuccessful");
        clientTypes.registerSubtype(CreatePcMessage.class, "__createPC");
        clientTypes.registerSubtype(DestroyPcMessage.class, "__destroyPC");
        clientTypes.registerSubtype(MuteLocalMessage.class, "__muteLocal");
        clientTypes.registerSubtype(PongMessage.class, "__pong");
        clientTypes.registerSubtype(PingMessage.class, "__ping");
        clientTypes.registerSubtype(LoginMessage.class, "login");
        clientTypes.registerSubtype(LoginSuccessfulMessage.class, "loginSuccessful");
        clientTypes.registerSubtype(LoginFailedMessage.class, "loginFailed");
        clientTypes.registerSubtype(LoginGenerateOneTimeKeyMessage.class, "loginGenerateOneTimeKey");
        clientTypes.registerSubtype(LoginUsingOneTimeKeyMessage.class, "loginUsingOneTimeKey");
        clientTypes.registerSubtype(RefreshOauthTokenMessage.class, "refreshOauthToken");
        clientTypes.registerSubtype(RefreshOauthTokenFailedMessage.class, "refreshOauthTokenFailed");
        clientTypes.registerSubtype(RefreshOauthTokenSuccessfulMessage.class, "refreshOauthTokenSuccessful");
        // Assigned only after every registration above, so the field never exposes a partly filled
        // registry.
        clientMessageTypes = clientTypes;
        // Uses the same name field as the client registry but is a separate instance, so client
        // and call labels are registered independently.
        SubtypeRegistry<CallMessage> callTypes = new SubtypeRegistry<>(CallMessage.class, "name");
        callTypes.registerSubtype(AddCandidateMessage.class, "__addCandidate");
        // This label maps to IncomingConnectionMessage, whose incoming flag is its only added
        // field.
        callTypes.registerSubtype(IncomingConnectionMessage.class, "handleIncomingConnection");
        callTypes.registerSubtype(RejectCallMessage.class, "rejectCall");
        callTypes.registerSubtype(AcceptCallMessage.class, "acceptCall");
        callTypes.registerSubtype(CreateCallMessage.class, "createCall");
        callTypes.registerSubtype(CallConferenceMessage.class, "callConference");
        callTypes.registerSubtype(ReInviteMessage.class, "ReInvite");
        callTypes.registerSubtype(HandleAcceptReinviteMessage.class, "handleAcceptReinvite");
        callTypes.registerSubtype(AcceptReInviteMessage.class, "AcceptReInvite");
        callTypes.registerSubtype(HandleReInviteMessage.class, "handleReInvite");
        callTypes.registerSubtype(DisconnectCallMessage.class, "disconnectCall");
        callTypes.registerSubtype(HandleConnectionConnectedMessage.class, "handleConnectionConnected");
        callTypes.registerSubtype(HandleConnectionDisconnectedMessage.class, "handleConnectionDisconnected");
        callTypes.registerSubtype(HandleConnectionFailedMessage.class, "handleConnectionFailed");
        callTypes.registerSubtype(HandleSipEventMessage.class, "handleSipEvent");
        callTypes.registerSubtype(HandleRingOutMessage.class, "handleRingOut");
        callTypes.registerSubtype(StopRingingMessage.class, "stopRinging");
        // handleSIPInfo uses upper-case SIP, unlike handleSipEvent above; the label must keep this
        // casing.
        callTypes.registerSubtype(HandleSipInfoMessage.class, "handleSIPInfo");
        callTypes.registerSubtype(SendSipInfoMessage.class, "sendSIPInfo");
        callTypes.registerSubtype(RegisterPushTokenMessage.class, "registerPushToken");
        callTypes.registerSubtype(UnregisterPushTokenMessage.class, "unregisterPushToken");
        callTypes.registerSubtype(PushFeedbackMessage.class, "pushFeedback");
        callTypes.registerSubtype(StartEarlyMediaMessage.class, "startEarlyMedia");
        callTypes.registerSubtype(HandleRejectReinviteMessage.class, "handleRejectReinvite");
        callMessageTypes = callTypes;
        // Event messages start with params set to null, unlike client and call messages, which
        // start with an empty list.
        SubtypeRegistry<EventMessage> eventTypes = new SubtypeRegistry<>(EventMessage.class, "event");
        eventTypes.registerSubtype(GetUserEvent.class, "getUser");
        eventTypes.registerSubtype(EditUserEvent.class, "editUser");
        eventTypes.registerSubtype(GetUsersEvent.class, "getUsers");
        eventTypes.registerSubtype(SubscribeEvent.class, "subscribe");
        eventTypes.registerSubtype(UnsubscribeEvent.class, "unsubscribe");
        eventTypes.registerSubtype(SetStatusEvent.class, "setStatus");
        eventTypes.registerSubtype(CreateConversationEvent.class, "createConversation");
        eventTypes.registerSubtype(RemoveConversationEvent.class, "removeConversation");
        eventTypes.registerSubtype(GetConversationEvent.class, "getConversation");
        eventTypes.registerSubtype(GetConversationsEvent.class, "getConversations");
        eventTypes.registerSubtype(JoinConversationEvent.class, "joinConversation");
        eventTypes.registerSubtype(LeaveConversationEvent.class, "leaveConversation");
        eventTypes.registerSubtype(AddModeratorsEvent.class, "addModerators");
        eventTypes.registerSubtype(AddParticipantsEvent.class, "addParticipants");
        eventTypes.registerSubtype(RemoveModeratorsEvent.class, "removeModerators");
        eventTypes.registerSubtype(RemoveParticipantsEvent.class, "removeParticipants");
        eventTypes.registerSubtype(EditParticipantsEvent.class, "editParticipants");
        eventTypes.registerSubtype(EditConversationEvent.class, "editConversation");
        eventTypes.registerSubtype(EditMessageEvent.class, "editMessage");
        eventTypes.registerSubtype(SendMessageEvent.class, "sendMessage");
        eventTypes.registerSubtype(RemoveMessageEvent.class, "removeMessage");
        eventTypes.registerSubtype(TypingMessageEvent.class, "typingMessage");
        eventTypes.registerSubtype(IsReadEvent.class, "isRead");
        eventTypes.registerSubtype(IsDeliveredEvent.class, "isDelivered");
        eventTypes.registerSubtype(RetransmitEventsEvent.class, "retransmitEvents");
        eventTypes.registerSubtype(ManageNotificationEvent.class, "manageNotification");
        eventMessageTypes = eventTypes;
    }

    // Keeps only custom "X-" headers and the VI-CallData header.
    public static Map<String, String> filterHeaders(Map<String, String> map) {
        // Null input gives null rather than an empty map, so callers must check the result.
        if (map == null) {
            return null;
        }
        // A new HashMap is returned, so the caller's map is left unchanged and key order is not
        // kept.
        HashMap hashMap = new HashMap();
        for (Map.Entry<String, String> next : map.entrySet()) {
            // The prefix test is case-sensitive:
            // {"X-Foo":"1","x-bar":"2","VI-CallData":"d","Contact":"c"} yields
            // {"X-Foo":"1","VI-CallData":"d"}.
            if (next.getKey().startsWith("X-") || next.getKey().equals("VI-CallData")) {
                hashMap.put(next.getKey(), next.getValue());
            }
        }
        return hashMap;
    }
}
