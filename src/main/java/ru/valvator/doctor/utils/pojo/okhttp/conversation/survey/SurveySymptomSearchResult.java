/*
 * One symptom search hit, id and label, that Gson reads from JSON and that can be passed through a
 * Parcel between Android components.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveySymptomSearchResult implements Parcelable {
	@SerializedName("id") @Expose public String id;
	@SerializedName("label") @Expose public String label;

	/**
	 * Rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<SurveySymptomSearchResult> CREATOR = new Parcelable.Creator<SurveySymptomSearchResult>() {

		@Override public SurveySymptomSearchResult createFromParcel(Parcel source) {
			return new SurveySymptomSearchResult(source);
		}

		@Override public SurveySymptomSearchResult[] newArray(int size) {
			return new SurveySymptomSearchResult[size];
		}
	};

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in the Parcel constructor, id then label; changing one
	 * side alone swaps the values.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.label);
	}

	public SurveySymptomSearchResult() {
	}

	private SurveySymptomSearchResult(Parcel in) {
		this.id = in.readString();
		this.label = in.readString();
	}
}
