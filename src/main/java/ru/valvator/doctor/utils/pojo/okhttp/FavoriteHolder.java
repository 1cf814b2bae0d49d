/*
 * Gson model of a response whose "data" object holds one "id" string, plus the inherited
 * SimpleResponse status fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavoriteHolder extends SimpleResponse {
    @SerializedName("data")
    @Expose
    public Favorite data;

    public static class Favorite {
        @SerializedName("id")
        @Expose
        public String id;
    }
}
