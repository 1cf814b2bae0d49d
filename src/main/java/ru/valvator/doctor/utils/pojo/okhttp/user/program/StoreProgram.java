/*
 * Gson model for one program in a store group. It holds identifiers, texts, a picture string,
 * descriptive tabs, and the purchasable items read from the JSON key products.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreProgram {

	@SerializedName("id") @Expose public String id;
	@SerializedName("name") @Expose public String name;
	@SerializedName("short_description") @Expose public String shortDescription;
	@SerializedName("description") @Expose public String description;
	@SerializedName("picture") @Expose public String picture;

	@SerializedName("tabs") @Expose public List<StoreProgramTab> tabs = null;
	@SerializedName("products") @Expose public final List<StoreProgramItem> items = null;

	/**
	 * Not annotated for JSON; a bitmap kept alongside the picture string.
	 */
	public Bitmap image;
}
