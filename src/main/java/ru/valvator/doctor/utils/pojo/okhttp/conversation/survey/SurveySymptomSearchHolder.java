/*
 * Response wrapper for a symptom search, with data holding the list of hits; data stays null if
 * the JSON lacks it.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SurveySymptomSearchHolder extends SimpleResponse {
	@SerializedName("data") @Expose public List<SurveySymptomSearchResult> data;

}
