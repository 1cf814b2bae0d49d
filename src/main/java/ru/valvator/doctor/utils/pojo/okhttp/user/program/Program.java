/*
 * Gson models for a user's program and its nested codewords and discounts. Program defines value
 * equality over id, name, logo and short description, and a sort order driven by attachment,
 * presence of codewords and then name. Discount can also travel through an Android Parcel. The
 * image bitmap carries no JSON annotations and plays no part in equality.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Program implements Comparable<Program> {
    @Expose @SerializedName("id") public String id;
    @Expose @SerializedName("name") public String name;
    @Expose @SerializedName("logo") public String logo;
    @Expose @SerializedName("description_short") public String descriptionShort;
    @Expose @SerializedName("is_attached") public Boolean isAttached;
    /**
     * Starts as an empty list when the JSON leaves it unset, so compareTo can call isEmpty without
     * a null check.
     */
    @Expose @SerializedName("codewords") public final List<Codeword> codewords = new ArrayList<>();

    /**
     * Carries no JSON annotations and is left out of equals and hashCode, so a loaded bitmap never
     * changes whether two programs are equal.
     */
    public Bitmap image;

    /**
     * id and name are compared by calling equals on this object's values, so both must be non-null
     * here. logo and descriptionShort also match when both are null. isAttached, codewords and
     * image play no part in the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;

        Program program = (Program) o;

        if (!id.equals(program.id)) return false;
        if (!name.equals(program.name)) return false;
        if (logo != null ? !logo.equals(program.logo) : program.logo != null) return false;
        return descriptionShort != null ? descriptionShort.equals(program.descriptionShort) : program.descriptionShort == null;
    }

    /**
     * Folds the same four fields as equals with the usual multiply-by-31 chain, and a null logo or
     * description adds 0, so equal programs hash alike. id and name must be non-null.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + (descriptionShort != null ? descriptionShort.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Program{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", descriptionShort='" + descriptionShort + '\'' +
                ", isAttached=" + isAttached +
                ", codewords=" + codewords +
                ", image=" + image +
                '}';
    }

    /**
     * In ascending order, unattached programs come first; within each group, those without
     * codewords come before those with codewords; then names come in reverse order. A null
     * argument sorts before this program. isAttached is unboxed and name is dereferenced, so both
     * must be non-null on both sides. Example: two unattached programs without codewords named
     * Alpha and Beta give -(Alpha.compareTo(Beta)) = -(-1) = 1, so Alpha sorts after Beta.
     */
    @Override
    public int compareTo(Program o) {
        if (o == null) return 1;

        int thisIsAttached = isAttached ? 1 : 0;
        int thatIsAttached = o.isAttached ? 1 : 0;
        if (thisIsAttached != thatIsAttached) return thisIsAttached - thatIsAttached;

        int thisHasCodewords = !codewords.isEmpty()   ? 1 : 0;
        int thatHasCodewords = !o.codewords.isEmpty() ? 1 : 0;
        if (thisHasCodewords != thatHasCodewords) return thisHasCodewords - thatHasCodewords;

        return -name.compareTo(o.name);
    }

    /**
     * One codeword entry of a program, mapped straight from JSON; dates stay as strings and are
     * not parsed here. toString leaves out description, descriptionBought, productCode,
     * product_concierge, isPremium and paymentStatus.
     */
    public static class Codeword {
        @Expose
        @SerializedName("id")
        public String id;

        @SerializedName("code")
        @Expose
        public String code;

        @SerializedName("date_start")
        @Expose
        public String dateStart;

        @SerializedName("date_finish")
        @Expose
        public String dateFinish;

        @SerializedName("idproduct")
        @Expose
        public String idproduct;

        @SerializedName("title")
        @Expose
        public String title;

        @SerializedName("description")
        @Expose
        public String description;

        @SerializedName("product_description")
        @Expose
        public String productDescription;

        // Bought product tag
        @SerializedName("product_description_bought")
        @Expose
        public String descriptionBought;

        @SerializedName("product_code")
        @Expose
        public String productCode;

        /**
         * Starts empty rather than null when the JSON omits discounts.
         */
        @SerializedName("discounts")
        @Expose
        public final List<Discount> discounts = new ArrayList<>();

        @SerializedName("is_active")
        @Expose
        public Boolean isActive;

        @SerializedName("is_actual")
        @Expose
        public Boolean isActual;

        @SerializedName("product_concierge")
        @Expose
        public Integer product_concierge;

        @SerializedName("is_premium")
        @Expose
        public Boolean isPremium;

        @SerializedName("payment_status")
        @Expose
        public Integer paymentStatus;

        @Override
        public String toString() {
            return "Codeword{" +
                    "id='" + id + '\'' +
                    ", code='" + code + '\'' +
                    ", dateStart='" + dateStart + '\'' +
                    ", dateFinish='" + dateFinish + '\'' +
                    ", idproduct='" + idproduct + '\'' +
                    ", title='" + title + '\'' +
                    ", productDescription='" + productDescription + '\'' +
                    ", discounts=" + discounts +
                    ", isActive=" + isActive +
                    ", isActual=" + isActual +
                    '}';
        }
    }

    /**
     * A discount attached to a codeword. Only serviceType, description, filterType and filterData
     * cross a Parcel, so hitsCount and hitsCountUsed come back null after a round trip.
     */
    public static class Discount implements Parcelable {

        @SerializedName("description") @Expose public String description;
        @SerializedName("filter_type") @Expose public String filterType;
        @SerializedName("filter_data") @Expose public Object[] filterData;
        @SerializedName("hits_count") @Expose public Integer hitsCount;
        @SerializedName("hits_count_used") @Expose public Integer hitsCountUsed;
        @SerializedName("service_type") @Expose public String serviceType;

        /**
         * Declared explicitly because the Parcel constructor would otherwise remove the default
         * no-argument constructor.
         */
        public Discount() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in Discount(Parcel): serviceType,
            // description, filterType, filterData.
            dest.writeString(this.serviceType);
            dest.writeString(this.description);
            dest.writeString(this.filterType);
            // Each element of filterData must be a type that Parcel.writeArray can write, or
            // writing throws.
            dest.writeArray(this.filterData);
        }

        public Discount(Parcel in) {
            this.serviceType = in.readString();
            this.description = in.readString();
            this.filterType = in.readString();
            // Element classes are resolved through Object's class loader, which loads platform
            // types such as String and the boxed numbers.
            this.filterData = in.readArray(Object.class.getClassLoader());
        }

        /**
         * Factory that the Android Parcelable contract looks up under this exact name to rebuild
         * discounts.
         */
        public static final Creator<Discount> CREATOR = new Creator<Discount>() {
            @Override
            public Discount createFromParcel(Parcel source) {
                return new Discount(source);
            }

            @Override
            public Discount[] newArray(int size) {
                return new Discount[size];
            }
        };
    }
}
