/*
 * Maps one offer and keeps the downloaded image in a transient field that Gson skips. hasImage
 * decides from image_id whether the offer has an image at all.
 */
package ru.valvator.doctor.utils.pojo.okhttp.offers;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A partner offer shown on the offers tab. The image is downloaded separately by image_id and is
 * not mapped from JSON.
 */
public class Offer {

    /**
     * Server sends "0" in image_id when the offer has no image, as it does for hospital logos.
     */
    public static final String NO_IMAGE = "0";

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("image_id")
    public String image_id;

    @Expose
    @SerializedName("title")
    public String title;

    /**
     * HTML text.
     */
    @Expose
    @SerializedName("description")
    public String description;

    /**
     * Null when the offer has no action button.
     */
    @Expose
    @SerializedName("button")
    public OfferButton offerButton;

    public transient Bitmap offerImage;

    public boolean hasImage() {
        // Null, "" and "0" all mean no image; any other id, such as "15", counts as an image.
        return image_id != null && !image_id.isEmpty() && !image_id.equals(NO_IMAGE);
    }
}
