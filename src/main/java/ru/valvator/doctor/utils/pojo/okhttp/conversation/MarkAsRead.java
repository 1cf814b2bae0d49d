/*
 * Gson model of a mark-as-read reply: how many entries were marked, how many remain unread, and
 * when the last marking happened.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MarkAsRead extends SimpleResponse {
    @Expose
    @SerializedName("marked")
    public Integer marked;
    @Expose
    @SerializedName("unread_count")
    public Integer unreadCount;
    /**
     * Boxed Integer, so an absent key stays null rather than 0.
     */
    @Expose
    @SerializedName("last_mark_as_read_timestamp")
    public Integer lastMarkAsReadTimestamp;
}
