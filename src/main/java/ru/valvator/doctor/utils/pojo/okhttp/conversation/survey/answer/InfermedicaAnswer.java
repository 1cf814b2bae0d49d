/*
 * Typed answer for the INFERMEDICA question type: a list of id and choice_id pairs, plus a
 * readable part whose "present" member is kept as raw JSON.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InfermedicaAnswer extends AbstractAnswer {

	public static final class CHOICE_ID{
		public static final String PRESENT = "present";
	}
	@SerializedName("answer") @Expose public final List<Answer> answer = null;
	@SerializedName("readable") @Expose public Readable readable;

	public class Answer {
		@SerializedName("choice_id") @Expose public String choiceId;
		@SerializedName("id") @Expose public String id;
	}

	public class Readable {
		@SerializedName("present") @Expose public JsonObject present;
	}

}
