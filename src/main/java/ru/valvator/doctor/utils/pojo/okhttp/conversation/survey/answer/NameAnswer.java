/*
 * Typed answer for the name text question, holding the answer string and its readable form.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameAnswer extends AbstractAnswer {
	@SerializedName("answer") @Expose public String answer;
	@SerializedName("readable") @Expose public String readable;
}
