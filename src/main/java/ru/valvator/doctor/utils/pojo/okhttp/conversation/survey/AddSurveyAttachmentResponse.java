/*
 * Gson response body for adding a survey attachment, carrying the attachment string, an image flag
 * and the user's file name besides the SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class AddSurveyAttachmentResponse extends SimpleResponse {
	@SerializedName("attachment") @Expose public String attachment;
	@SerializedName("is_image") @Expose public Boolean isImage;
	@SerializedName("user_filename") @Expose public String userFilename;
}
