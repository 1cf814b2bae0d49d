/*
 * Maps one user document and supports the upload list. makeStub builds a placeholder with a
 * recognisable id, and isStub tells such a placeholder apart. equals and hashCode use only the id,
 * so the bitmap never affects matching. For documents that are not images, getIcon turns the file
 * extension into the name of an icon asset.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Random;

import app.common.AppConstants;
import app.util.AgeFormatter;

/**
 * A file in the user's documents. A stub stands in the list for an upload still in progress. The
 * bitmap (the image itself or the extension icon) is not mapped from JSON and is set once
 * downloaded.
 */
public class Document {
    public static final String STUB_ID = "STUB";

    @Expose
    @SerializedName("id")
    public String id;

    /**
     * The name the file had on the user's device.
     */
    @Expose
    @SerializedName("user_filename")
    public String userFilename;

    /**
     * Time of the upload in seconds since the epoch.
     */
    @Expose
    @SerializedName("filemtime")
    public long filemtime;

    /**
     * Size in bytes.
     */
    @Expose
    @SerializedName("filesize")
    public long filesize;

    @Expose
    @SerializedName("is_image")
    public boolean isImage;

    public transient Bitmap bitmap;

    /**
     * Placeholder for an upload still in progress. The STUB prefix lets isStub recognise it; the
     * random suffix keeps stubs apart.
     */
    public static Document makeStub() {
        Document stub = new Document();
        // Random.nextInt may be negative, which gives ids such as "STUB-123"; two stubs share an
        // id only if the same int comes up twice.
        stub.id = STUB_ID + String.valueOf(new Random().nextInt());
        stub.userFilename = "";
        // Divided by 1000 so the stub's time is in seconds, like filemtime from the server.
        stub.filemtime = System.currentTimeMillis() / 1000L;
        return stub;
    }

    /**
     * Null-safe.
     */
    public boolean isStub() {
        // A prefix test, so the random suffix makeStub adds does not affect the result.
        return id != null && id.startsWith(STUB_ID);
    }

    /**
     * Asset name of the extension icon shown for a non-image document: "pdf.png" for a known
     * document extension, "default.png" for any other.
     */
    public String getIcon() {
        // Without a file name the extension is null and the default icon is used.
        String extension = userFilename == null ? null : AgeFormatter.getFileExtension(userFilename);
        if (extension != null) {
            for (String iconExtension : AppConstants.documentExtensions) {
                // equals is case-sensitive, so the extension must match the listed form exactly; a
                // listed "pdf" gives "pdf.png".
                if (iconExtension.equals(extension)) {
                    return extension + ".png";
                }
            }
        }
        return "default.png";
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    /**
     * Documents are the same when their ids are; the bitmap takes no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Document)) return false;

        Document document = (Document) o;

        return id != null ? id.equals(document.id) : document.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
