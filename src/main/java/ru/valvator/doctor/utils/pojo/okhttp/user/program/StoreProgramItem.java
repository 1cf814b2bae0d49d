/*
 * Gson models for one purchasable store item with its prices, durations, discounts and extras. An
 * Extra can be built from a Discount: the discount's service type becomes one of the two
 * discount-type constants, and its count and description are copied. isChosen and isOnDuty then
 * read that type back.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreProgramItem {

	@SerializedName("id") @Expose public String id;
	@SerializedName("name") @Expose public String name;
	@SerializedName("description") @Expose public String description;
	@SerializedName("extended_description") @Expose public String extendedDescription;
	@SerializedName("extra") @Expose public List<Extra> extras;
	@SerializedName("price") @Expose public String price;
	@SerializedName("old_price") @Expose public String oldPrice;
	@SerializedName("discounts") @Expose public List<Discount> discounts;
	@SerializedName("duration") @Expose public String duration;
	@SerializedName("semantic_duration") @Expose public String semanticDuration;

	public static class Extra {
		public static final String ON_DUTY = "consultation_on_duty";
		public static final String CHOSEN = "consultation_chosen";

		@Expose @SerializedName("title") public String title;
		@Expose @SerializedName("desc") public String description;
		@Expose @SerializedName("count") public Integer count;
		@Expose @SerializedName("logo_url") public String logoUrl;


		public Bitmap logoBitmap;
		@Expose @SerializedName("discount_type") public String discountType; // ON_DUTY or CHOSEN

		/**
		 * Service type 1 or 4 gives ON_DUTY and 2 gives CHOSEN. Any other value, including null,
		 * leaves discountType null, so both checks return false. title, logoUrl and logoBitmap
		 * stay null. Example: a discount with serviceType 4 and hitsCount 3 yields an ON_DUTY
		 * extra with count 3.
		 */
		public Extra(Discount discount) {
			if (discount.isOnDuty()) discountType = ON_DUTY;
			if (discount.isChosen()) discountType = CHOSEN;
			count = discount.hitsCount;
			description = discount.description;
		}

		/**
		 * Calling equals on the constant keeps this check null-safe.
		 */
		public boolean isChosen() {
			return CHOSEN.equals(discountType);
		}

		public boolean isOnDuty() {
			return ON_DUTY.equals(discountType);
		}
	}

	public static class Discount {

		@SerializedName("description") @Expose public String description;
		@SerializedName("hits_count") @Expose public Integer hitsCount;

		@SerializedName("service_type") @Expose public String serviceType;

		public boolean isOnDuty() {
			return serviceType != null && (serviceType.equals("1") || serviceType.equals("4"));
		}

		public boolean isChosen() {
			return serviceType != null && serviceType.equals("2");
		}
	}
}
