/*
 * Maps a free-text question: the prompt, plus an optional params object that sets up the input
 * field.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A question answered with typed text: the user's name or a symptom search.
 */
public class TextQuestion extends AbstractQuestion {

	@SerializedName("question") @Expose public String question;
	/**
	 * Null when the JSON has no "params" object; neither placeholder nor default text is available
	 * then.
	 */
	@SerializedName("params") @Expose public Params params;

	public static class Params {
		/**
		 * Hint shown in the empty field.
		 */
		@SerializedName("placeholder") @Expose public String placeholder;
		/**
		 * Text the field starts with when there is no earlier answer.
		 */
		@SerializedName("default_text") @Expose public String defaultText;
	}
}
