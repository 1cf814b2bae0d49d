/*
 * Adds to the shared question fields only the prompt text, read from the "question" key.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A question answered with attached files.
 */
public class FileQuestion extends AbstractQuestion {

	@SerializedName("question") @Expose public String question;
}
