/*
 * Gson model of a "resolutions" list plus paging constants. Each entry holds a date, status,
 * resolution text and comment. Resolution turns its resolution text into an integer rating when
 * the text parses.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResolutionHolder extends SimpleResponse {
    @SerializedName("resolutions")
    @Expose
    public List<Resolution> resolution;

    public static class Resolution {
        public static final String NO_RESOLUTIONS = "0";

        public static final Integer RESOLUTION_PAGE_SIZE = 10;

        public static final Integer FIRST_PAGE_INDEX = 1;

        @SerializedName("date")
        @Expose
        public String date;

        @SerializedName("status")
        @Expose
        public String status;

        @SerializedName("resolution")
        @Expose
        public String resolution;

        @SerializedName("comment")
        @Expose
        public String comment;

        /**
         * Returns null for null, empty or non-numeric text. For example, "4" gives 4, while "4.5"
         * or " 4" gives null, because Integer.valueOf accepts only an optional sign followed by
         * digits.
         */
        public Integer getRatingValue() {
            Integer result = null;
            if (null == resolution || resolution.isEmpty()) {
                return null;
            }

            try {
                result = Integer.valueOf(resolution);
            } catch (NumberFormatException ignore) {
            }
            return result;
        }
    }
}
