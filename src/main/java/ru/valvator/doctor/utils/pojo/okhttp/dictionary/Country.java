/*
 * Maps one country of the phone-code list and adds helpers around it. cutCode strips the dialling
 * code from a full phone number. equals and hashCode cover only the seven JSON fields, so two
 * parsed lists compare by content. The flag bitmap is transient: Gson neither reads nor writes it,
 * and it stays null until the app sets it after parsing.
 */
package ru.valvator.doctor.utils.pojo.okhttp.dictionary;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country of the phone-code list. The flag is not mapped from JSON: it is cut from the shared
 * flag image at offset_x, offset_y once both are loaded.
 */
public class Country {

    @Expose
    @SerializedName("id")
    public String id;

    /**
     * Dialling code without the plus, e.g. "7".
     */
    @Expose
    @SerializedName("code")
    public String code;

    /**
     * Input mask of the local part of the number; empty when the country has none.
     */
    @Expose
    @SerializedName("mask")
    public String mask;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * ISO code such as "RU".
     */
    @Expose
    @SerializedName("short_name")
    public String shortName;

    /**
     * Pixel offsets of this country's flag in the shared flag image, as numeric strings.
     */
    @Expose
    @SerializedName("offset_x")
    public String offset_x;

    @Expose
    @SerializedName("offset_y")
    public String offset_y;

    public transient Bitmap flag;

    /**
     * The phone without this country's code: "79001234567" with code "7" gives "9001234567". A
     * leading "+" is dropped first; a phone that does not start with the code is returned as is,
     * and a null phone gives null.
     */
    public String cutCode(String phone) {
        if (phone == null) return null;
        // Only one leading plus is stripped: "+79001234567" becomes "79001234567" before the code
        // check.
        String number = phone.startsWith("+") ? phone.substring(1) : phone;
        // The null check keeps startsWith from getting null. The match is a plain string prefix:
        // with code "38", the number "380501234567" gives "0501234567".
        if (code != null && !code.isEmpty() && number.startsWith(code)) {
            return number.substring(code.length());
        }
        return number;
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    /**
     * The flag bitmap is excluded, so a reloaded list equals the held one when the JSON is the
     * same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Country)) return false;

        Country country = (Country) o;

        // Each field is compared with null equal only to null, and these are the same fields
        // hashCode folds.
        if (id != null ? !id.equals(country.id) : country.id != null) return false;
        if (code != null ? !code.equals(country.code) : country.code != null) return false;
        if (mask != null ? !mask.equals(country.mask) : country.mask != null) return false;
        if (name != null ? !name.equals(country.name) : country.name != null) return false;
        if (shortName != null ? !shortName.equals(country.shortName) : country.shortName != null)
            return false;
        if (offset_x != null ? !offset_x.equals(country.offset_x) : country.offset_x != null)
            return false;
        return offset_y != null ? offset_y.equals(country.offset_y) : country.offset_y == null;
    }

    @Override
    public int hashCode() {
        // Folds the seven fields equals compares, each null counting as 0, so equal countries
        // always hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (mask != null ? mask.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
        result = 31 * result + (offset_x != null ? offset_x.hashCode() : 0);
        result = 31 * result + (offset_y != null ? offset_y.hashCode() : 0);
        return result;
    }
}
