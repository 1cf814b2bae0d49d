/*
 * Gson response holding the "logs" JSON array as ChatItem entries, next to the SimpleResponse
 * fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;

public class RequestLogsHolder extends SimpleResponse {

    /**
     * Final, so Java code cannot swap the list, only change its contents.
     */
    @Expose
    @SerializedName("logs")
    public final List<ChatItem> logs = new ArrayList<>();

}
