/*
 * Response wrapper whose data member carries one SurveyStatus; formFields still has to be called
 * on it.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SurveyStatusHolder extends SimpleResponse {
	@SerializedName("data") @Expose public SurveyStatus data;

}
