/*
 * Maps the nested JSON of a symptom-checker question, three levels deep, into static nested
 * classes whose fields Gson fills by their @SerializedName keys.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A symptom-checker question. The checker's own question sits two levels down:
 * question.question holds its kind ("single", "group_single" or "group_multiple"), its text and
 * its choices.
 */
public class InfermedicaQuestion extends AbstractQuestion {

	/**
	 * Null when the "question" key is missing, so reaching the choices through
	 * question.question.items needs a check at each level.
	 */
	@SerializedName("question") @Expose public Question question;

	public static class Question {
		@SerializedName("question") @Expose public InnerQuestion question;

		public static class InnerQuestion {
			@SerializedName("type") @Expose public String type;
			@SerializedName("text") @Expose public String text;
			/**
			 * No default list is set here, so a missing "items" key leaves null.
			 */
			@SerializedName("items") @Expose public List<Item> items;

			/**
			 * One choice; its id is sent back in the answer.
			 */
			public static class Item {
				@SerializedName("id") @Expose public String id;
				@SerializedName("name") @Expose public String name;
			}
		}
	}
}
