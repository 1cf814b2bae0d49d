/*
 * Declares the JSON fields every survey question shares. Gson fills only the fields marked
 * @Expose, and each subclass adds a question body whose shape depends on type.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common fields of a survey question. SurveyStatus.formFields picks the concrete class by type
 * (SurveyStatus.TYPE) and callers cast to it; id is one of SurveyStatus.QUESTION_ID.
 */
public abstract class AbstractQuestion {

	/**
	 * Number of the question the survey starts with.
	 */
	public static final Integer FIRST_QUESTION_NUMBER = 1;

	/**
	 * A primitive, so a missing "id" key leaves 0.
	 */
	@SerializedName("id") @Expose public int id;
	/**
	 * Place of the question in the survey, counted from FIRST_QUESTION_NUMBER.
	 */
	@SerializedName("number") @Expose public Integer number;
	@SerializedName("type") @Expose public Integer type;
}
