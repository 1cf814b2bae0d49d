/*
 * Gson target whose document list is read from the generic "data" key, next to the SimpleResponse
 * base.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * A page of the user's documents.
 */
public class DocumentsHolder extends SimpleResponse {

    /**
     * Starts as an empty list, so a reply without "data" leaves it empty.
     */
    @Expose
    @SerializedName("data")
    public List<Document> data = new ArrayList<>();
}
