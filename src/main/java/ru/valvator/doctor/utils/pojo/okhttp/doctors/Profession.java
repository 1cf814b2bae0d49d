/*
 * A profession with id and display name from JSON; the factory creates a locally built entry,
 * equals and hashCode compare both fields, and toString returns the name.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profession {

    public static final String UNIVERSAL_ID = "";

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * The entry uses the shared UNIVERSAL_ID constant instead of a server id, with the caller's
     * label.
     */
    public static Profession createAllProfessionSelection(String name) {

        Profession returningProfession = new Profession();
        returningProfession.name = name;
        returningProfession.id = UNIVERSAL_ID;

        return returningProfession;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Profession)) return false;

        Profession that = (Profession) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Two professions are equal only if both id and name match, null matching null; hashCode
        // combines the same two fields.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String conversion yields the display name alone.
        return name;
    }
}
