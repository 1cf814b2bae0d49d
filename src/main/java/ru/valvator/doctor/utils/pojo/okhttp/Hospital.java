/*
 * Gson model of a hospital record. The two Bitmap fields carry no annotations, so they are not
 * mapped from the JSON and only hold images assigned to the object.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hospital {
    public static final String NO_LOGO = "0";

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("idfile")
    @Expose
    public String idfile;
    @SerializedName("idimage")
    @Expose
    public String idimage;

    public Bitmap logo;

    public Bitmap image;

    public boolean hasImage() {
        // Any non-null idimage counts, including "0" or an empty string, unlike hasLogo.
        return idimage != null;
    }

    public boolean hasLogo() {
        // A null idfile and the value NO_LOGO ("0") both mean there is no logo.
        return idfile != null && !idfile.equals(NO_LOGO);
    }
}
