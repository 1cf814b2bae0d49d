/*
 * Gson model of one named tab of a store program, with its content text and a starred flag.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreProgramTab {

	@SerializedName("name") @Expose public String name;
	@SerializedName("content") @Expose public String content;
	@SerializedName("starred") @Expose public Boolean starred;
}
