/*
 * Maps the balance reply, where the value sits one level down, so it is read as output.balance.
 * output is null when the reply has no such object.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Response wrapper for the user's balance, which sits under the nested "output" object.
 */
public class BalanceHolder extends SimpleResponse {

    public static class Output {
        /**
         * Whole roubles as a numeric string.
         */
        @Expose
        @SerializedName("balance")
        public String balance;
    }

    @Expose
    @SerializedName("output")
    public Output output;
}
