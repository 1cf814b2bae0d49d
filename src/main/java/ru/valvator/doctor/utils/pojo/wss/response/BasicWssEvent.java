package ru.valvator.doctor.utils.pojo.wss.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicWssEvent {

    @Expose
    @SerializedName("name")
    public String name;

}
