/*
 * Model of one conversation, filled either by Gson from a REST response or by copying a websocket
 * ConversationData result, so both sources end in the same shape. Most fields are final and set
 * only by the constructor, which Gson bypasses when it assigns them reflectively. isVoxImplant and
 * getName read the stored fields without changing them.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.wss.response.events.ConversationData;

public class Conversation {
    /**
     * id and type are neither final nor set by the constructor, so they stay null when the object
     * is built from an event.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("idservice_type")
    public final String idServiceType;
    @Expose
    @SerializedName("request_id")
    public final String requestId;
    @Expose
    @SerializedName("first_name")
    public final String firstName;
    @Expose
    @SerializedName("last_name")
    public final String lastName;
    @Expose
    @SerializedName("middle_name")
    public final String middleName;
    @Expose
    @SerializedName("has_avatar")
    public final String hasAvatar;
    @Expose
    @SerializedName("conversation_id")
    public final String conversationId;
    @Expose
    @SerializedName("doctor_id")
    public final String doctorId;
    @Expose
    @SerializedName("user_id")
    public final String userId;
    @Expose
    @SerializedName("session")
    public final String session;
    public String transportType;
    @Expose
    @SerializedName("request_type")
    public final String requestType;
    @Expose
    @SerializedName("status")
    public final String status;
    @Expose
    @SerializedName("doctor_professions")
    public final String doctorProfessions;
    @Expose
    @SerializedName("user_name")
    public final String userName;
    @Expose
    @SerializedName("timestamp")
    public final String timestamp;
    @Expose
    @SerializedName("unix_timestamp")
    public final Integer unixTimestamp;

    /**
     * Copies each field from the event result; conversationId is turned into text with
     * String.valueOf, which gives the string null for a null object reference rather than a null
     * field.
     */
    public Conversation(ConversationData.ConversationResult conversationResult) {
        this.firstName = conversationResult.firstName;
        this.lastName = conversationResult.lastName;
        this.doctorId = conversationResult.doctorId;
        this.hasAvatar = conversationResult.hasAvatar;
        this.middleName = conversationResult.middleName;
        this.userId = conversationResult.userId;
        this.requestId = conversationResult.requestId;
        this.requestType = conversationResult.requestType;
        this.session = conversationResult.session;
        this.idServiceType = conversationResult.idServiceType;
        this.conversationId = String.valueOf(conversationResult.conversationId);
        this.status = conversationResult.status;
        this.doctorProfessions = conversationResult.doctorProfessions;
        this.userName = conversationResult.userName;
        this.timestamp = conversationResult.timestamp;
        this.unixTimestamp = conversationResult.unixTimestamp;
        this.transportType = conversationResult.transportType;
    }

    /**
     * Only the exact, case-sensitive value voximplant counts; null or any other transport gives
     * false.
     */
    public boolean isVoxImplant() {
        return (transportType != null && transportType.equals("voximplant"));
    }

    /**
     * Joins last, first and middle names with single spaces; a missing part prints as null, e.g.
     * lastName A, firstName B and middleName null give A B null.
     */
    public String getName() {
        return lastName + " " + firstName + " " + middleName;
    }
}
