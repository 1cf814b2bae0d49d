/*
 * Response whose data holds an ido string and a list of program parameters, and it can be sent as
 * a Parcel. Writing flattens status, data.ido and data.params in that order. The private
 * constructor builds a fresh Data and fills it in the same order.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ProgramParamHolder extends SimpleResponse implements Parcelable {
	@Expose @SerializedName("data") public final Data data;

	@Override
	public String toString() {
		return "ProgramParamHolder{" +
				"data=" + data +
				'}';
	}

	public static class Data {
		@Expose @SerializedName("ido") public String ido;
		/**
		 * Starts empty, so the Parcel constructor can read params straight into it.
		 */
		@Expose @SerializedName("params") public final List<ProgramParam> params = new ArrayList<>();

		@Override
		public String toString() {
			return "Data{" +
					"ido='" + ido + '\'' +
					", params=" + params +
					'}';
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// data must be non-null, because its fields are read directly.
		dest.writeString(this.status);
		dest.writeString(this.data.ido);
		dest.writeList(this.data.params);
	}

	private ProgramParamHolder(Parcel in) {
		this.status = in.readString();
		// data is final, so the constructor must assign a new Data here rather than receive one
		// from the parcel.
		data = new Data();
		data.ido = in.readString();
		in.readList(data.params, ProgramParamHolder.class.getClassLoader());
	}

	public static final Creator<ProgramParamHolder> CREATOR = new Creator<ProgramParamHolder>() {
		@Override
		public ProgramParamHolder createFromParcel(Parcel source) {
			return new ProgramParamHolder(source);
		}

		@Override
		public ProgramParamHolder[] newArray(int size) {
			return new ProgramParamHolder[size];
		}
	};
}
