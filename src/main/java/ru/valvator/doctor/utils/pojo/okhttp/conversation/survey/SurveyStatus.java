/*
 * Survey state received from the server, with question and answer kept as raw JSON until
 * formFields turns them into typed objects. formFields must run after Gson fills the fields and
 * before the transient question and answer are read. It acts only when status is "open", choosing
 * the question class from the JSON "type" number and, for some types and ids, an answer class as
 * well. The nested constant classes hold the status strings, type codes and question ids this
 * dispatch compares against.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.AbstractAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.InfermedicaAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.NameAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.SelectionAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.SymptomListAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.AbstractQuestion;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.FileQuestion;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.InfermedicaQuestion;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.SelectionQuestion;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.TextQuestion;

public class SurveyStatus {
	public static final class QUESTION_ID {
		public static final int NAME = 1;
		public static final int CONNECTION = 2;
		public static final int GENDER = 3;
		public static final int SEARCH_SYMPTOMS = 5;
	}

	public static class STATUS {
		public final static String COMPLETE = "complete";
		public final static String INIT = "init";
		public final static String OPEN = "open";
		public final static String REJECT = "reject";
		public final static String OLD = "old";
	}

	public static final class TYPE {
		public static final int TEXT = 1;
		public static final int SELECTION = 2;
		public static final int INFERMEDICA = 4;
		public static final int FILE = 5;
	}

	public static final class PARAM {
		public static final String TYPE = "type";
	}

	/**
	 * Builds a local status with only status set, so isActive returns false and formFields does
	 * nothing; all other fields stay null.
	 */
	public static SurveyStatus createCompleted(){
		SurveyStatus result = new SurveyStatus();
		result.status = STATUS.COMPLETE;
		return result;
	}

	@SerializedName("status") @Expose public String status;
	@Expose @SerializedName("count") public Integer count;
	@Expose @SerializedName("id") public Integer id;
	/**
	 * Kept as raw JSON because the concrete question class depends on its "type" member.
	 */
	@SerializedName("question") @Expose public JsonObject jsonQuestion;
	@SerializedName("answer") @Expose public JsonElement jsonAnswer;
	@SerializedName("show_create_window") @Expose public String showCreateWindow;
	/**
	 * Not serialized; stays null until formFields runs, and also for non-open statuses or unknown
	 * type codes.
	 */
	public transient AbstractQuestion question;
	public transient AbstractAnswer answer;

	/**
	 * Throws if status is null, or for an open status if the question JSON lacks "type"; answer is
	 * left unset for cases that do not assign it.
	 */
	public void formFields() {
		if (status.equals(STATUS.OPEN)){
			switch (jsonQuestion.get(PARAM.TYPE).getAsInt()) {
				case TYPE.SELECTION:
					question = new Gson().fromJson(jsonQuestion, SelectionQuestion.class);
					answer = new Gson().fromJson(jsonAnswer, SelectionAnswer.class);
					break;
				case TYPE.FILE:
					question = new Gson().fromJson(jsonQuestion, FileQuestion.class);
					// File questions get no typed answer.
					break;
				case TYPE.TEXT:
					question = new Gson().fromJson(jsonQuestion, TextQuestion.class);
					// The answer class depends on the question id: NAME (1) gives NameAnswer,
					// SEARCH_SYMPTOMS (5) gives SymptomListAnswer, and any other text question id
					// leaves answer unset.
					switch (question.id){
						case QUESTION_ID.NAME:
							answer = new Gson().fromJson(jsonAnswer, NameAnswer.class);
							break;
						case QUESTION_ID.SEARCH_SYMPTOMS:
							answer = new Gson().fromJson(jsonAnswer, SymptomListAnswer.class);
							break;
					}
					break;
				case TYPE.INFERMEDICA:
					question = new Gson().fromJson(jsonQuestion, InfermedicaQuestion.class);
					InfermedicaQuestion tempQuestion = ((InfermedicaQuestion) question);
					// Only the "group_multiple" and "group_single" inner types get a parsed
					// answer; any other type leaves answer unset.
					if (tempQuestion.question.question.type.equals("group_multiple")
							|| tempQuestion.question.question.type.equals("group_single")){
						answer = new Gson().fromJson(jsonAnswer, InfermedicaAnswer.class);
					}
					break;
			}
		}
	}

	/**
	 * Both init and open count as active; complete, reject, old and any other string do not, and a
	 * null status throws.
	 */
	public boolean isActive() {
		return status.equals(STATUS.OPEN) || status.equals(STATUS.INIT);
	}
}
