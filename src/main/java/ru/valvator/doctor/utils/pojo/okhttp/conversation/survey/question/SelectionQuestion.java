/*
 * Maps a fixed-choice question whose JSON body is an object holding the prompt. Two enums keep the
 * answer ids, each in a value field holding the string sent back.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A question answered by picking one fixed option: the connection type or the gender. The
 * options are known to the app; the enums hold the ids sent back as the answer.
 */
public class SelectionQuestion extends AbstractQuestion {

	@SerializedName("question") @Expose public Question question;

	public static class Question {
		@SerializedName("question") @Expose public String question;
	}

	public enum CONNECTION_TYPE {
		VIDEO("video"),
		CHAT("chat"),
		PHONE("phone");

		/**
		 * The id string sent back as the answer; getValue returns this same field.
		 */
		public final String value;

		CONNECTION_TYPE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum GENDER {
		MALE("male"),
		FEMALE("female");

		/**
		 * As in CONNECTION_TYPE, the string sent back for the chosen gender.
		 */
		public final String value;

		GENDER(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
