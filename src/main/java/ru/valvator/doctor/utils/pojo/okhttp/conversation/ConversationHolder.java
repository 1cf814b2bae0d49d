/*
 * Gson wrapper for a response whose conversation key holds one Conversation, next to the fields
 * SimpleResponse adds.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ConversationHolder extends SimpleResponse {
    @Expose
    @SerializedName("conversation")
    public Conversation conversation;
}
