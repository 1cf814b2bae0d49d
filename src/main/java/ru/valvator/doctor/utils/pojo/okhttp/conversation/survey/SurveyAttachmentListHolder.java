/*
 * Response wrapper whose data member holds the list of SurveyAttachment items parsed by Gson.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SurveyAttachmentListHolder extends SimpleResponse {
	@SerializedName("data") @Expose public List<SurveyAttachment> data;
}
