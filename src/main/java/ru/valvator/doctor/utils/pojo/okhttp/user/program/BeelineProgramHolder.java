/*
 * Gson model for a response whose data holds one program and its products. Each product is the
 * shared subscription product from SubscriptionProgramHolder plus an extra block, which carries an
 * image string and a list of title-and-description sections. The status part comes from
 * SimpleResponse.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class BeelineProgramHolder extends SimpleResponse {
    @SerializedName("data") @Expose public SubscriptionProgram data = null;

    public class SubscriptionProgram extends Program {
        @SerializedName("products") @Expose public List<BeelineSubscriptionProduct> products = null;
    }

    public static class DescriptionSection {
        @SerializedName("title") @Expose public String title;
        @SerializedName("description") @Expose public String description;
    }

    /**
     * Adds only extra; id, price, discounts and generateSyntheticDiscounts come from the parent
     * class.
     */
    public static class BeelineSubscriptionProduct extends SubscriptionProgramHolder.SubscriptionProduct {
        @SerializedName("extra") @Expose public FullDescription extra = null;
    }

    public static class FullDescription {
        @SerializedName("image") @Expose public String image;
        @SerializedName("description") @Expose public List<DescriptionSection> descriptionSections = null;
    }
}
