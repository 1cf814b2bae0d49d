/*
 * Gson model of a response whose "data" object carries a "token" string, alongside the status
 * fields inherited from SimpleResponse.
 */
package ru.valvator.doctor.utils.pojo.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class VoxImplantTokenHolder extends SimpleResponse {
    @SerializedName("data")
    @Expose
    public VoxImplantToken data;

    /**
     * Static nested class, so it can be created without an enclosing holder instance.
     */
    public static class VoxImplantToken {
        @SerializedName("token")
        @Expose
        public String token;
    }
}
