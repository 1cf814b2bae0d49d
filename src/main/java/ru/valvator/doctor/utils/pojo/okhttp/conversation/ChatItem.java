/*
 * Builds the chat-log entries of a request. Gson fills an instance from the server's message log,
 * and each event constructor turns one websocket event object into an entry. It sets a fixed
 * action string, the event timestamp as creationTime and the request id. The query methods all
 * test action: attachment entries are split into image and icon kinds by the extension found in
 * message, and getIconPath maps document extensions to png names. Static factories add date
 * separator rows and placeholder image rows whose objectId starts with STUB_ID, which hasStubId
 * detects. A decoded Bitmap can be cached per entry through a soft reference that is not
 * serialized.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import android.graphics.Bitmap;

import app.common.AppConstants;
import app.format.LocaleDates;

import app.util.AgeFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;
import java.util.Random;

import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.ConclusionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicationsHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryOrderHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;
import ru.valvator.doctor.utils.pojo.wss.response.events.AttachmentData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CancelRequestData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CheckupOfferCreateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CheckupOfferUpdateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ConclusionData;
import ru.valvator.doctor.utils.pojo.wss.response.events.ConclusionNewData;
import ru.valvator.doctor.utils.pojo.wss.response.events.CreateLaboratoryOrderData;
import ru.valvator.doctor.utils.pojo.wss.response.events.DropConversationData;
import ru.valvator.doctor.utils.pojo.wss.response.events.MessageData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestCompleteByError;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestCompleteData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestOfferCreateData;
import ru.valvator.doctor.utils.pojo.wss.response.events.RequestRefundData;
import ru.valvator.doctor.utils.pojo.wss.response.events.StartTypingData;
import ru.valvator.doctor.utils.pojo.wss.response.events.SystemMessageData;
import ru.valvator.doctor.utils.pojo.wss.response.events.TakeConversationData;

public class ChatItem {
    /**
     * Prefix of placeholder object ids; stubImage appends Random.nextInt, which may be negative,
     * giving ids such as STUB42 or STUB-42, and hasStubId matches on the prefix alone.
     */
    public static final String STUB_ID = "STUB";
    @Expose
    @SerializedName("id")
    public String id; // идентификатор произошедшего события (id записи в логе сообщений заказа)
    @Expose
    @SerializedName("request_id")
    public String requestId; //идентификатор запроса, к которому относится событие
    @Expose
    @SerializedName("author_id")
    public String authorId; //идентификатор пользователя, вызвавшего событие
    @Expose
    @SerializedName("object_id")
    public String objectId; //идентификатор объекта, к которому относится событие: conclusion_id, attachment_id
    @Expose
    @SerializedName("action")
    public String action; //действие: request_solved, message_sent, money_refund, request_canceled_by_user, request_canceled_by_doctor, ellipsis, conclusion_added, system, attachment_added, conversation_taken, conversation_dropped, new_conclusion_added,
    @Expose
    @SerializedName("message")
    public String message; //текст сообщения, названние вложения
    @Expose
    @SerializedName("creation_time")
    public String creationTime; //дата и время события
    @Expose
    @SerializedName("status")
    public String status; //состояние сообщения: unread, read
    @Expose
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @SerializedName("last_name")
    public String lastName;
    @Expose
    @SerializedName("middle_name")
    public String middleName;

    /**
     * transient keeps Gson from serializing this cache, and the SoftReference lets the garbage
     * collector drop the bitmap under memory pressure, so getBitmap can return null again after
     * setBitmap.
     */
    public transient SoftReference<Bitmap> image;

    public RequestOfferHolder.RequestOffer requestOffer; //offer_user_request
    public CheckupOfferHolder.CheckupOffer checkupOffer; //offer_user_buy_checkup
    public LaboratoryOrderHolder.LaboratoryOrder laboratoryOrder; //laboratory_order
    public MedicationsHolder medications;
    public ConclusionHolder conclusion; //new_conclusion_added

    /**
     * Used by Gson and the static factories; every field starts null, so action must be set before
     * isImageAttachment, isIconAttachment or getIconPath is called, since they call action.equals.
     */
    public ChatItem() {
        image = null;
    }

    /**
     * isRead picks the status string read or unread; the sender's name goes into firstName only,
     * so lastName and middleName stay null for live messages.
     */
    public ChatItem(MessageData messageData, boolean isRead) {
        this.message = messageData.result.message;
        this.requestId = messageData.arguments.requestId;
        this.creationTime = messageData.result.timestamp;
        this.action = "message_sent";
        this.firstName = messageData.result.userName;
        this.status = isRead ? "read" : "unread";
        this.authorId = messageData.eventOriginatorId;
    }

    /**
     * The attachment reference goes to objectId and its description to message, which
     * isImageAttachment and getIconPath later read as a file name to find its extension.
     */
    public ChatItem(AttachmentData attachmentData, boolean isRead) {
        this.creationTime = attachmentData.timestamp;
        this.requestId = attachmentData.arguments.requestId;
        this.action = "attachment_added";
        this.status = isRead ? "read" : "unread";
        this.firstName = attachmentData.result.userName;
        this.authorId = attachmentData.eventOriginatorId;

        this.objectId = attachmentData.result.attachment;
        this.message = attachmentData.result.description;
    }

    /**
     * Only the conclusion id is kept in objectId; the conclusion holder field stays null here.
     */
    public ChatItem(ConclusionNewData conclusionNewData) {
        this.objectId = conclusionNewData.result.conclusionId;
        this.creationTime = conclusionNewData.timestamp;
        this.action = "new_conclusion_added";
        this.requestId = conclusionNewData.arguments.requestId;
    }

    /**
     * Maps logStatus to action: conversation_busy is folded into conversation_missed, and any
     * value not listed leaves action null. logStatus must be non-null because equals is called on
     * it. The transport type travels in message and the conversation id in objectId.
     */
    public ChatItem(DropConversationData dropConversationData) {

        if (dropConversationData.result.logStatus.equals("conversation_dropped"))
            this.action = "conversation_dropped";
        if (dropConversationData.result.logStatus.equals("conversation_finished"))
            this.action = "conversation_finished";
        if (dropConversationData.result.logStatus.equals("conversation_missed"))
            this.action = "conversation_missed";
        if (dropConversationData.result.logStatus.equals("conversation_busy"))
            this.action = "conversation_missed";
        this.message = dropConversationData.result.transportType;
        this.creationTime = dropConversationData.timestamp;
        this.requestId = dropConversationData.result.requestId;
        this.objectId = dropConversationData.result.conversationId;
    }

    /**
     * Same layout as the drop constructor for a taken conversation: transport type in message,
     * conversation id in objectId.
     */
    public ChatItem(TakeConversationData takeConversationData) {
        this.message = takeConversationData.result.transportType;
        this.action = "conversation_taken";
        this.creationTime = takeConversationData.timestamp;
        this.requestId = takeConversationData.result.requestId;
        this.objectId = takeConversationData.result.conversationId;
    }

    public ChatItem(RequestCompleteData requestCompleteData) {
        this.action = "request_solved";
        this.creationTime = requestCompleteData.timestamp;
        this.requestId = requestCompleteData.result.requestId;
    }

    public ChatItem(RequestCompleteByError requestCompleteByError) {
        this.action = "request_solved_by_error";
        this.creationTime = requestCompleteByError.timestamp;
        this.requestId = requestCompleteByError.result.requestId;
    }

    public ChatItem(RequestRefundData requestRefundData) {
        this.action = "money_refund";
        this.creationTime = requestRefundData.timestamp;
        this.requestId = requestRefundData.result.requestId;
    }

    /**
     * Chooses the canceller by event name: only the exact path /mobile/user/cancel_request/ counts
     * as the user, and any other name counts as the doctor.
     */
    public ChatItem(CancelRequestData cancelRequestData) {
        this.action = cancelRequestData.name.equals("/mobile/user/cancel_request/") ?
                "request_canceled_by_user" : "request_canceled_by_doctor";
        this.creationTime = cancelRequestData.timestamp;
        this.requestId = cancelRequestData.result.requestId;
    }

    /**
     * Typing indicator; the request id is read from result.id, not from a requestId field.
     */
    public ChatItem(StartTypingData startTypingData) {
        this.action = "ellipsis";
        this.creationTime = startTypingData.timestamp;
        this.requestId = startTypingData.result.id;
    }

    public ChatItem(SystemMessageData systemMessageData) {
        this.action = "system";
        this.creationTime = systemMessageData.timestamp;
        this.requestId = systemMessageData.result.requestId;
        this.message = systemMessageData.result.message;
    }

    /**
     * Stores the conclusion text itself in message, unlike the new-conclusion event, which keeps
     * only an id in objectId.
     */
    public ChatItem(ConclusionData conclusionData) {
        this.message = conclusionData.result.conclusion;
        this.creationTime = conclusionData.timestamp;
        this.action = "conclusion_added";
        this.requestId = conclusionData.result.requestId;
    }

    /**
     * Create and update events both yield action offer_user_buy_checkup with the offer id in
     * objectId, so the resulting entries look the same.
     */
    public ChatItem(CheckupOfferCreateData checkupOfferCreateData) {
        this.objectId = checkupOfferCreateData.result.offerBuyCheckupId;
        this.creationTime = checkupOfferCreateData.timestamp;
        this.action = "offer_user_buy_checkup";
        this.requestId = checkupOfferCreateData.arguments.requestId;
    }

    public ChatItem(CheckupOfferUpdateData checkupOfferUpdateData) {
        this.objectId = checkupOfferUpdateData.result.offerBuyCheckupId;
        this.creationTime = checkupOfferUpdateData.timestamp;
        this.action = "offer_user_buy_checkup";
        this.requestId = checkupOfferUpdateData.arguments.requestId;
    }

    public ChatItem(CreateLaboratoryOrderData laboratoryOrderData) {
        this.objectId = laboratoryOrderData.result.orderId;
        this.creationTime = laboratoryOrderData.timestamp;
        this.action = "laboratory_order";
        this.requestId = laboratoryOrderData.arguments.requestId;
    }

    public ChatItem(RequestOfferCreateData requestOfferCreateData) {
        this.objectId = requestOfferCreateData.result.offerRequestId;
        this.creationTime = requestOfferCreateData.timestamp;
        this.action = "offer_user_request";
        this.requestId = requestOfferCreateData.arguments.requestId;
    }

    /**
     * Separator row for the prototype's date; only creationTime and requestId are copied, so id,
     * message, objectId and status stay null.
     */
    public static ChatItem makeDateChatItem(ChatItem prototype) {
        ChatItem dateChatItem = new ChatItem();
        dateChatItem.action = "date_chat_item";
        dateChatItem.creationTime = prototype.creationTime;
        dateChatItem.requestId = prototype.requestId;
        return dateChatItem;
    }

    /**
     * Placeholder attachment row; creationTime is the current time formatted with the same
     * isoDateTime format that getDate parses back, and the objectId differs between stubs only as
     * far as the random ints differ.
     */
    public static ChatItem stubImage(String requestId) {
        ChatItem stub = new ChatItem();
        stub.action = "attachment_added_stub";
        stub.objectId = STUB_ID + String.valueOf(new Random().nextInt());
        stub.requestId = requestId;
        stub.creationTime = LocaleDates.isoDateTime.format(new Date(System.currentTimeMillis()));
        return stub;
    }

    /**
     * Returns null both when no bitmap was ever set and when the garbage collector has cleared the
     * soft reference.
     */
    public Bitmap getBitmap() {
        return image == null ? null : image.get();
    }

    /**
     * Wraps the bitmap in a new SoftReference on each call; passing null stores a reference whose
     * get returns null.
     */
    public void setBitmap(Bitmap mImage) {
        this.image = new SoftReference<Bitmap>(mImage);
    }

    /**
     * Parses creationTime with isoDateTime; a ParseException yields null, so callers must handle a
     * missing date.
     */
    public Date getDate() {
        try {
            return LocaleDates.isoDateTime.parse(this.creationTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True for attachment_added entries whose name lacks a listed image extension, including names
     * with no dot at all.
     */
    public boolean isIconAttachment() {
        return action.equals("attachment_added") && !isImageAttachment();
    }

    /**
     * Takes the text after the last dot of message and compares it case-sensitively against
     * AppConstants.imageExtensions, e.g. scan.jpg gives jpg and archive.tar.gz gives gz; message
     * must be non-null for attachment rows.
     */
    public boolean isImageAttachment() {
        if (action.equals("attachment_added")) {
            // No dot means no extension, so the name counts as a non-image.
            if (message.lastIndexOf(".") == -1) return false;
            String extension = message.substring(message.lastIndexOf(".") + 1);
            for (String imageExtension : AppConstants.imageExtensions) {
                if (imageExtension.equals(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for anything but a non-image attachment. Otherwise it takes the extension from
     * AgeFormatter, e.g. report.pdf gives pdf, and returns pdf.png if pdf is listed in
     * AppConstants.documentExtensions. It returns default.png when the extension is null or not
     * listed.
     */
    public String getIconPath() {
        if (action.equals("attachment_added") && !isImageAttachment()) {
            // file extension of the attachment name
            String extension = AgeFormatter.getFileExtension(message);
            if (extension != null) {
                for (String iconExtension : AppConstants.documentExtensions) {
                    if (iconExtension.equals(extension)) {
                        return extension + ".png";
                    }
                }
            }
            return "default.png";
        }
        return null;
    }

    /**
     * Any objectId that starts with the STUB prefix counts as a placeholder; a null objectId gives
     * false.
     */
    public boolean hasStubId() {
        return objectId != null && objectId.startsWith(STUB_ID);
    }

    /**
     * Prints the SoftReference object rather than the bitmap, and leaves out the attached holder
     * fields.
     */
    @Override
    public String toString() {
        return "ChatItem{" +
                "id='" + id + '\'' +
                ", requestId='" + requestId + '\'' +
                ", authorId='" + authorId + '\'' +
                ", objectId='" + objectId + '\'' +
                ", action='" + action + '\'' +
                ", message='" + message + '\'' +
                ", creationTime='" + creationTime + '\'' +
                ", status='" + status + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", image=" + image +
                '}';
    }
}
