/*
 * Models a checkup decoded from JSON: an id, a name, string prices, the partner that offers it and
 * an optional discount. Partner also maps partner ids to map-label drawables and can build a
 * placeholder partner for an all-partners choice. Checkup equality delegates to Partner equality,
 * so the equals and hashCode of both classes must change together to keep sets and maps of
 * checkups consistent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.meltetra.R;

public class Checkup {

    /**
     * Prices arrive as strings, so this is a text value to compare against price, not a number.
     */
    public static final String FREE_PRICE = "0";

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("old_price")
    public String oldPrice;
    @Expose
    @SerializedName("partner")
    public Partner partner;
    @Expose
    @SerializedName("patient_preparation")
    public String patient_preparation;
    @Expose
    @SerializedName("discount")
    public Discount discount;

    public static class Partner {
        public static final String ALL_PARTNERS_STRING = "";

        @Expose
        @SerializedName("display_name")
        public String display_name;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("no_order_id")
        public Boolean no_order_id;

        public enum MapIndicator {
            HELIX("Helix", R.drawable.ic_map_label_helix),
            GEMOTEST("Gemotest", R.drawable.ic_map_label_gemotest),
            KDL("KDL", R.drawable.ic_map_label_kdl),
            MIBS("Mibs", R.drawable.ic_map_label_mibs),
            DOCTORPLUS("DoctorPlus", R.drawable.ic_map_label_docplus),
            UNILAB("Unilab", R.drawable.ic_map_label_unilab);

            public String id;
            public int drawableId;

            MapIndicator(String id, int drawableId) {
                this.id = id;
                this.drawableId = drawableId;
            }

            /**
             * Scans the constants in declaration order and returns the drawable of the first one
             * whose id equals the argument exactly, or null if none does. Matching is
             * case-sensitive: "KDL" yields ic_map_label_kdl, while "kdl" or a null argument yields
             * null.
             */
            public static Integer findDrawableById(String id) {
                for (MapIndicator indicator : MapIndicator.values()) {
                    if (indicator.id.equals(id)) {
                        return indicator.drawableId;
                    }
                }

                return null;
            }
        }

        /**
         * Builds a placeholder whose name and display_name are both the given label, with phone
         * and url left null. Equals then matches it with any partner that has the same name and no
         * phone or url.
         */
        public static Partner allPartnersObject(final String name) {
            final Partner partner = new Partner();
            partner.name = name;
            partner.display_name = name;
            return partner;
        }

        @Override
        public boolean equals(Object o) {
            // Compares only name, phone and url; two partners that differ only in display_name or
            // no_order_id are equal.
            if (this == o) return true;
            if (!(o instanceof Partner)) return false;

            Partner partner = (Partner) o;

            if (name != null ? !name.equals(partner.name) : partner.name != null) return false;
            if (phone != null ? !phone.equals(partner.phone) : partner.phone != null) return false;
            return url != null ? url.equals(partner.url) : partner.url == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (phone != null ? phone.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return display_name;
        }
    }

    public static class Discount {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("idorg_product")
        public String idorgProduct;
        @Expose
        @SerializedName("checkup_id")
        public String checkupId;
        @Expose
        @SerializedName("date_created")
        public String dateCreated;
        @Expose
        @SerializedName("description")
        public String description;
        /**
         * Declared as Object, so Gson keeps whatever JSON type arrives: a JSON number becomes a
         * Double, and a string becomes a String.
         */
        @Expose
        @SerializedName("hits_count")
        public Object hitsCount;
        @Expose
        @SerializedName("discount")
        public String discount;
    }

    @Override
    public boolean equals(Object o) {
        // Equal checkups need the same name, id and partner; prices, discount and preparation text
        // are ignored.
        if (this == o) return true;
        if (!(o instanceof Checkup)) return false;

        Checkup checkup = (Checkup) o;

        if (name != null ? !name.equals(checkup.name) : checkup.name != null) return false;
        if (id != null ? !id.equals(checkup.id) : checkup.id != null) return false;
        return partner != null ? partner.equals(checkup.partner) : checkup.partner == null;

    }

    @Override
    public int hashCode() {
        // Hashes name and partner but not id, a subset of what equals compares, so equal checkups
        // still hash alike. Two checkups with the same name and partner but different ids share a
        // hash and are told apart by equals.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (partner != null ? partner.hashCode() : 0);
        return result;
    }
}
