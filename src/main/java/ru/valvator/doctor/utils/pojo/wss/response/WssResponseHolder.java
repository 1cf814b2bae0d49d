package ru.valvator.doctor.utils.pojo.wss.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WssResponseHolder {

    @Expose
    @SerializedName("data")
    public JsonObject data;

    @Expose
    @SerializedName("type")
    public String type;

}
