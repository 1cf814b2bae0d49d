/*
 * Response holding the parameters returned for a program code, plus that code, and it can be
 * passed between Android components as a Parcel. status, programCode and data are written in that
 * order and read back in the same order by the private constructor. Each ProgramParam is parcelled
 * through its own CREATOR.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ProgramByCodeParamHolder extends SimpleResponse implements Parcelable {

    /**
     * Has no JSON annotations; callers set it, and it travels only through the Parcel.
     */
    public String programCode;

    @Expose
    @SerializedName("data")
    public final List<ProgramParam> data;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.programCode);
        // writeList writes each ProgramParam as a Parcelable, so readList can rebuild it with
        // ProgramParam.CREATOR.
        dest.writeList(this.data);
    }

    private ProgramByCodeParamHolder(Parcel in) {
        this.status = in.readString();
        this.programCode = in.readString();
        // data is final, so the constructor must create the list itself before readList fills it.
        this.data = new ArrayList<>();
        in.readList(this.data, ProgramByCodeParamHolder.class.getClassLoader());
    }

    public static final Creator<ProgramByCodeParamHolder> CREATOR = new Creator<ProgramByCodeParamHolder>() {
        @Override
        public ProgramByCodeParamHolder createFromParcel(Parcel source) {
            return new ProgramByCodeParamHolder(source);
        }

        @Override
        public ProgramByCodeParamHolder[] newArray(int size) {
            return new ProgramByCodeParamHolder[size];
        }
    };
}
