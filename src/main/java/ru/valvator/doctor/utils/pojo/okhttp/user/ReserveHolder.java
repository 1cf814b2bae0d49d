/*
 * Gson response with a list of Reserve records; getActiveReserve treats the first entry as the
 * active one.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ReserveHolder extends SimpleResponse {

    @Expose
    @SerializedName("reserve")
    public final List<Reserve> reserve = new ArrayList<>();

    /**
     * Returns null rather than throwing when the list is empty. With two or more entries, only
     * index 0 is returned.
     */
    public Reserve getActiveReserve() {
        if (reserve.isEmpty()) {
            return null;
        }
        return reserve.get(0);
    }

}
