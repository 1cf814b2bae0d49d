/*
 * Maps a certificate entry by its name and carries a bitmap that Gson skips because it is
 * transient; setBitmap fills it once the image is downloaded. equals and hashCode use only the
 * name, so a certificate parsed again can be matched to the one holding the bitmap.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A doctor's certificate. The name identifies its image on the server; the bitmap is not mapped
 * from JSON and is set once the image is downloaded.
 */
public class Certificate {

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * Null until setBitmap is called; getBitmap returns it as is.
     */
    public transient Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    /**
     * Only the name counts, so a reloaded certificate equals the one already shown, bitmap or
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Certificate)) return false;

        Certificate that = (Certificate) o;

        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, matching equals; a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }
}
