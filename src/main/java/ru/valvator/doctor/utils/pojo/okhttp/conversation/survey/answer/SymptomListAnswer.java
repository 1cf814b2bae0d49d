/*
 * Typed answer for the symptom search text question: a map of names plus free text, and a readable
 * part whose "present" member stays raw JSON.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SymptomListAnswer extends AbstractAnswer {
	@SerializedName("answer") @Expose public Answer answer;
	@SerializedName("readable") @Expose public Readable readable;


	public class Answer {
		/**
		 * Gson fills this map from a JSON object whose values are all strings.
		 */
		@SerializedName("names") @Expose public Map<String, String> names;
		@SerializedName("text") @Expose public String text;
	}

	public class Readable {
		@SerializedName("present") @Expose public JsonObject present;
	}
}
