/*
 * Wraps the cities list from the JSON response with the inherited SimpleResponse fields; the list
 * is null when the key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CityHolder extends SimpleResponse {
    @Expose
    @SerializedName("cities")
    public List<City> cities = null;
}
