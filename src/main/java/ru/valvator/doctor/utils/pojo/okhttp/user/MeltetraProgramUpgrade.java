package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Reply to a program upgrade or to its removal: a title shown with the inherited message.
 */
public class MeltetraProgramUpgrade extends SimpleResponse {
    @SerializedName("title")
    @Expose
    public String title;
}
