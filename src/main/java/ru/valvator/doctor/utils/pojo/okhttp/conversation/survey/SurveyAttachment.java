/*
 * Survey attachment identified only by its id, with a preview bitmap held weakly so the platform
 * can reclaim it. Stub instances get a random id under a fixed prefix, which is how isStub tells
 * them apart from server items.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.Random;

public class SurveyAttachment {
	public static final String STUB_ID_PREFIX = "stub_";

	@Expose @SerializedName("id") public String            id;

	/**
	 * Not serialized; getBitmap returns null once the bitmap is collected or if none was set.
	 */
	public transient WeakReference<Bitmap>	preview;

	public static SurveyAttachment makeStub() {
		SurveyAttachment result = new SurveyAttachment();
		// Random.nextInt may be negative, giving ids like "stub_-42"; isStub checks only the
		// prefix.
		result.id = new StringBuilder(STUB_ID_PREFIX).append(String.valueOf(new Random().nextInt())).toString();
		return result;
	}

	@Override public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(!(o instanceof SurveyAttachment)) {
			return false;
		}
		SurveyAttachment that = (SurveyAttachment) o;
		// Equality uses the id alone, so two instances with null ids count as equal.
		return id != null ? id.equals(that.id) : that.id == null;
	}

	public Bitmap getBitmap() {
		return preview != null ? preview.get() : null;
	}

	public boolean isStub() {
		// Throws if id is null, so call it only on instances that have an id.
		return id.startsWith(STUB_ID_PREFIX);
	}

	public void setBitmap(Bitmap preview) {
		this.preview = new WeakReference<>(preview);
	}
}
