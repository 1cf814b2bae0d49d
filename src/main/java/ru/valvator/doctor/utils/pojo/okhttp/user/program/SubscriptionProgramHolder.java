/*
 * Gson models for a subscription program response: the program, its products and each product's
 * discounts. Besides the discounts from JSON, a product can build a synthetic discount list from
 * its price with generateSyntheticDiscounts, which needs a Context for strings.
 * SubscriptionDiscount treats hitsCount as a three-way value: null means no limit, -1 means not
 * available, and anything else is the count. getValueText turns that value into display text.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class SubscriptionProgramHolder extends SimpleResponse {
    @SerializedName("data") @Expose public SubscriptionProgram data = null;

    /**
     * Non-static inner class, so each instance is tied to an enclosing SubscriptionProgramHolder.
     */
    public class SubscriptionProgram extends Program {
        @SerializedName("products") @Expose public List<SubscriptionProduct> products = null;
    }

    public static class SubscriptionProduct {
        @SerializedName("id") @Expose public String id;
        @SerializedName("code") @Expose public String code;
        @SerializedName("name") @Expose public String name;
        @SerializedName("description") @Expose public String description;
        /**
         * Typed as Object, so Gson yields whatever the JSON holds, such as a String, a number, a
         * list or a map.
         */
        @SerializedName("extended_description") @Expose public Object extendedDescription;
        @SerializedName("price") @Expose public String price;
        @SerializedName("duration") @Expose public String duration;
        @SerializedName("type") @Expose public String type;
        @SerializedName("idorganization") @Expose public String idorganization;
        @SerializedName("idorg_product_group") @Expose public String idorgProductGroup;
        @SerializedName("our_product") @Expose public String ourProduct;
        @SerializedName("discounts") @Expose public List<SubscriptionDiscount> discounts = null;
        /**
         * Not mapped from JSON; it stays null until generateSyntheticDiscounts matches a price.
         */
        public List<SubscriptionDiscount> syntheticDiscounts= null;

        /**
         * Switches on the price string. 420 gives one unlimited therapist-and-pediatrician
         * discount, and 600 adds an unlimited consultant discount after that one. Any other price
         * leaves syntheticDiscounts unchanged. Each match builds a new list, replacing any earlier
         * one. A null price throws NullPointerException, as any switch on a String does.
         */
        public void generateSyntheticDiscounts(Context context) {
            switch (price){
                case "420" : {
                    syntheticDiscounts = new ArrayList<>();
                    syntheticDiscounts.add(SubscriptionDiscount.createForTherapistAndPediatrician(context));
                };
                break;
                case "600" : {
                    syntheticDiscounts = new ArrayList<>();
                    syntheticDiscounts.add(SubscriptionDiscount.createForTherapistAndPediatrician(context));
                    syntheticDiscounts.add(SubscriptionDiscount.createForConsultants(context));
                };
                break;
            }
        }
    }

    public static class SubscriptionDiscount {
        /**
         * Sentinel hitsCount meaning the service is not available. It is compared with equals
         * rather than ==, since both sides are Integer objects.
         */
        public static final Integer UNAVAILABLE = -1;

        @SerializedName("id") @Expose public String id;
        @SerializedName("description") @Expose public String description;
        @SerializedName("service_type") @Expose public String serviceType;
        @SerializedName("hits_count") @Expose public Integer hitsCount;
        @SerializedName("hits_count_premium") @Expose public Integer hitsCountPremium;
        @SerializedName("filter_type") @Expose public String filterType;
        @SerializedName("filter_data") @Expose public List<Object> filterData = null;
        @SerializedName("discount") @Expose public String discount;
        @SerializedName("description_without_usage") @Expose public String descriptionWithoutUsage;


        public boolean isUnavailable() {
            return UNAVAILABLE.equals(hitsCount);
        }

        /**
         * Example: a null hitsCount gives the without_limit string, -1 gives the not_available
         * string, and 5 gives "5".
         */
        public String getValueText(Context context){
            if (hitsCount == null) return context.getString(R.string.without_limit);
            else if (hitsCount.equals(UNAVAILABLE)) return context.getString(R.string.not_available);
            else return String.valueOf(hitsCount);
        }

        /**
         * A null hitsCount makes getValueText show the without-limit text; descriptionWithoutUsage
         * is the only other field filled in.
         */
        public static SubscriptionDiscount createForTherapistAndPediatrician(Context context){
            SubscriptionDiscount therapistAndPediatrician = new SubscriptionDiscount();
            therapistAndPediatrician.hitsCount = null;
            therapistAndPediatrician.descriptionWithoutUsage = context.getString(R.string.discount_therapist_and_pediatrician);
            return therapistAndPediatrician;
        }

        public static SubscriptionDiscount createForConsultants(Context context){
            SubscriptionDiscount therapistAndPediatrician = new SubscriptionDiscount();
            therapistAndPediatrician.hitsCount = null;
            therapistAndPediatrician.descriptionWithoutUsage = context.getString(R.string.discount_consultant);
            return therapistAndPediatrician;
        }
    }
}
