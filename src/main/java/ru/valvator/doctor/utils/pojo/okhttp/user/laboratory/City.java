/*
 * Maps a city id and name from JSON. getAllCities builds a pseudo-city that carries the
 * ALL_CITIES_ID sentinel and a label chosen by the caller, and toString returns the name for
 * display.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {
    public static final String ALL_CITIES_ID = "";

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    public static City getAllCities(final String name) {
        final City city = new City();
        city.id = ALL_CITIES_ID;
        city.name = name;
        return city;
    }

    @Override
    public String toString() {
        return name;
    }
}
