/*
 * Maps a medication list response through Gson: each Medicine in data pairs dosing fields with a
 * Product, which in turn holds a PriceRange. Quantities, durations and prices arrive as strings
 * and are kept unparsed. The holder's conclusionId has no Gson annotations, while each Medicine
 * carries its own Integer conclusionId from the payload. BuyMedicine stands apart from the JSON
 * model as a Parcelable pair of id and quantity for passing between Android components.
 */
package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MedicationsHolder extends SimpleResponse {
    @SerializedName("data")
    @Expose
    public List<Medicine> medications;
    public String conclusionId;

    public static class Medicine {
        @SerializedName("comment")
        @Expose
        public String comment;
        @SerializedName("product")
        @Expose
        public Product product;
        @SerializedName("dosage")
        @Expose
        public String dosage;
        @SerializedName("quantityInDay")
        @Expose
        public String quantityInDay;
        @SerializedName("duration")
        @Expose
        public String duration;
        @SerializedName("quantity")
        @Expose
        public String quantity;
        @SerializedName("instruction")
        @Expose
        public String instruction;
        @SerializedName("conclusionId")
        @Expose
        public Integer conclusionId;
        @SerializedName("id")
        @Expose
        public Integer id;
    }

    public static class Product {
        @SerializedName("priceRange")
        @Expose
        public PriceRange priceRange;
        @SerializedName("activeIngredients")
        @Expose
        public List<String> activeIngredients;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("origin")
        @Expose
        public String origin;
        @SerializedName("releaseCondition")
        @Expose
        public String releaseCondition;
        @SerializedName("releaseFrom")
        @Expose
        public String releaseFrom;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("releasePack")
        @Expose
        public String releasePack;
        @SerializedName("subtitle")
        @Expose
        public String subtitle;
    }

    public static class PriceRange {
        @SerializedName("max")
        @Expose
        public String max;
        @SerializedName("min")
        @Expose
        public String min;
    }

    public static class BuyMedicine implements Parcelable {

        /**
         * Android rebuilds BuyMedicine instances from a Parcel through this creator, which
         * delegates to the private Parcel constructor.
         */
        public static final Parcelable.Creator<BuyMedicine> CREATOR = new Parcelable.Creator<BuyMedicine>() {
            @Override
            public BuyMedicine createFromParcel(Parcel source) {
                return new BuyMedicine(source);
            }

            @Override
            public BuyMedicine[] newArray(int size) {
                return new BuyMedicine[size];
            }
        };
        public final int id;
        public final String quantity;

        private BuyMedicine(Parcel in) {
            // Reads in the same order that writeToParcel writes, int then string; changing one
            // side alone would misread the parcel.
            id = in.readInt();
            quantity = in.readString();
        }

        public BuyMedicine(int id, String quantity) {
            this.id = id;
            this.quantity = quantity;
        }

        @Override
        public int describeContents() {
            // Zero, because the object holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(quantity);
        }
    }
}
