/*
 * Describes one input parameter of a program, with its name, type, title, required and hidden
 * flags, and a list of Depended entries. Each Depended pairs a pattern string with another
 * ProgramParam. Both types are Parcelable, and a Depended parcels its nested ProgramParam
 * recursively. The write and read sides use the same field order, and writing first replaces null
 * integers and lists with defaults.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgramParam implements Parcelable {
    /**
     * Compare required against this value. A null required is written to a Parcel as 0, which does
     * not equal it.
     */
    public static final int REQUIRED = 1;

    @Expose @SerializedName("name") public final String name;
    @Expose @SerializedName("type") public final String type;
    @Expose @SerializedName("required") public Integer required;
    @Expose @SerializedName("depended") public List<Depended> depended = new ArrayList<>();
    @Expose @SerializedName("title") public final String title;
    @Expose @SerializedName("hidden") public Integer hidden;

    @Override
    public String toString() {
        return "Param{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", required=" + required +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.type);
        // writeInt cannot take null, so a null required, depended or hidden is replaced with 0 or
        // an empty list on this object itself before it is written.
        if (this.required == null) required = 0;
        dest.writeInt(this.required);
        if (depended == null) depended = new ArrayList<>();
        dest.writeList(this.depended);
        if (hidden == null) hidden = 0;
        dest.writeInt(this.hidden);
    }

    /**
     * Reads name, title, type, required, depended and hidden in the same order writeToParcel wrote
     * them. Within this code, name, type and title are final and assigned only here.
     */
    private ProgramParam(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.required = in.readInt();
        // depended already holds the empty list from its field initializer, which runs before this
        // constructor body, so readList has a list to fill.
        in.readList(depended, ProgramParam.class.getClassLoader());
        this.hidden = in.readInt();
    }

    public static class Depended implements Parcelable {
        @Expose @SerializedName("pattern") public final String pattern;
        @Expose @SerializedName("changes") public final ProgramParam changes;

        public Depended(Parcel in) {
            // changes is read before pattern to mirror writeToParcel. A null changes written by
            // writeParcelable comes back as null.
            this.changes = in.readParcelable(Depended.class.getClassLoader());
            this.pattern = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.changes, flags);
            dest.writeString(this.pattern);
        }

        public static final Creator<Depended> CREATOR = new Creator<Depended>() {
            @Override
            public Depended createFromParcel(Parcel source) {
                return new Depended(source);
            }

            @Override
            public Depended[] newArray(int size) {
                return new Depended[size];
            }
        };
    }


    public static final Creator<ProgramParam> CREATOR = new Creator<ProgramParam>() {
        @Override
        public ProgramParam createFromParcel(Parcel source) {
            return new ProgramParam(source);
        }

        @Override
        public ProgramParam[] newArray(int size) {
            return new ProgramParam[size];
        }
    };
}
