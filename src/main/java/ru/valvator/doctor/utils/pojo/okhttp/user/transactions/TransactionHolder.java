/*
 * Deserializes a response holding a list of Transaction objects under the "transactions" key. The
 * field is final and initialized to an empty ArrayList when the holder is constructed.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class TransactionHolder extends SimpleResponse {

    @SerializedName("transactions")
    @Expose
    public final List<Transaction> transactions = new ArrayList<>();

}
