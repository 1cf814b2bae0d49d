/*
 * Typed answer for selection questions: the chosen option id, and a readable part pairing an id
 * with its display value.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectionAnswer extends AbstractAnswer {
	@SerializedName("answer") @Expose public Answer answer;
	@SerializedName("readable") @Expose public Readable readable;

	public class Answer {
		@SerializedName("id") @Expose public String id;
	}

	public class Readable {
		@SerializedName("id") @Expose public String id;
		@SerializedName("value") @Expose public String value;
	}
}
