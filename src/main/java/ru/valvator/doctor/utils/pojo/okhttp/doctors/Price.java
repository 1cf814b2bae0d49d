/*
 * Response wrapper that reads a single integer "price" next to the fields inherited from
 * SimpleResponse.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class Price extends SimpleResponse {

    @Expose
    @SerializedName("price")
    public Integer price;
}
