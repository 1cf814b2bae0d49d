/*
 * Gson model whose "data" array holds answers, each with text and a type read from the
 * "answer_type" key.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MineTraAnswerHolder extends SimpleResponse {
    @SerializedName("data")
    @Expose
    public List<Answer> data;

    /**
     * Non-static inner class, so creating one in code needs an enclosing MineTraAnswerHolder
     * instance.
     */
    public class Answer {
        @SerializedName("text")
        @Expose
        public String text;

        @SerializedName("answer_type")
        @Expose
        public String type;
    }
}
