/*
 * Response whose data is a list of programs. The list starts empty, so callers can iterate it
 * without a null check when the JSON omits it.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ProgramHolder extends SimpleResponse {
    @SerializedName("data") @Expose public final List<Program> data = new ArrayList<>();
}
