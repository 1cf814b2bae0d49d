/*
 * Holds a person's names, birth date and gender for an insurance request, and moves that data out
 * in two ways. generateRequestMap turns it into form-style key/value pairs. The Parcelable members
 * write the data to a Parcel and rebuild it so it can pass between Android components.
 * writeToParcel and the Parcel constructor must handle fields in the same order, middle name
 * before second name, or values land in the wrong fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MegaFonInsuranceInfo implements Parcelable {

    public String firstName;
    public String secondName;
    public String middleName;
    public String birthDate;
    /**
     * Meant to hold GENDER.FEMALE (0) or GENDER.MALE (1); the constructors store whatever int they
     * are given.
     */
    public int    gender;

    public MegaFonInsuranceInfo(String firstName, String secondName, String middleName, String birthDate, int gender) {
        this.firstName = firstName;
        this.secondName = secondName;
        this.middleName = middleName;
        this.birthDate = birthDate;
        this.gender = gender;
    }

    /**
     * Wraps each fixed key with the caller's pattern, which should contain one %s: with "info[%s]"
     * the keys become "info[first_name]", "info[gender]" and so on. Gender is sent as its digit
     * text, "0" or "1". Null name fields are stored as null values, which HashMap accepts.
     */
    public Map<String, String> generateRequestMap(String format) {
        Map<String, String> map = new HashMap<>();
        map.put(String.format(format, "first_name"), firstName);
        map.put(String.format(format, "second_name"), secondName);
        map.put(String.format(format, "middle_name"), middleName);
        map.put(String.format(format, "birthdate"), birthDate);
        map.put(String.format(format, "gender"), String.valueOf(gender));
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes is the wire format; the Parcel constructor reads them back in
        // exactly this order.
        parcel.writeString(firstName);
        parcel.writeString(middleName);
        parcel.writeString(secondName);
        parcel.writeString(birthDate);
        parcel.writeInt(gender);
    }

    public static final Parcelable.Creator<MegaFonInsuranceInfo> CREATOR = new Parcelable.Creator<MegaFonInsuranceInfo>() {
        @Override
        public MegaFonInsuranceInfo createFromParcel(Parcel parcel) {
            return new MegaFonInsuranceInfo(parcel);
        }

        @Override
        public MegaFonInsuranceInfo[] newArray(int i) {
            return new MegaFonInsuranceInfo[i];
        }
    };

    /**
     * Field-by-field copy; reassigning a field on one object later does not change the other.
     */
    public MegaFonInsuranceInfo(MegaFonInsuranceInfo info) {
        this.firstName = info.firstName;
        this.secondName = info.secondName;
        this.middleName = info.middleName;
        this.birthDate = info.birthDate;
        this.gender = info.gender;
    }

    /**
     * Reached through CREATOR; the reads mirror writeToParcel, including middle name before second
     * name.
     */
    public MegaFonInsuranceInfo(Parcel parcel) {
        this.firstName = parcel.readString();
        this.middleName = parcel.readString();
        this.secondName = parcel.readString();
        this.birthDate = parcel.readString();
        this.gender = parcel.readInt();
    }

    public static class GENDER {
        public static final int FEMALE = 0;
        public static final int MALE = 1;
    }

}
