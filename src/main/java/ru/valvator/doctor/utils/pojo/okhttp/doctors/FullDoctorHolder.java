/*
 * Response wrapper whose doctor field receives the JSON "doctor" object alongside the fields
 * inherited from SimpleResponse.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class FullDoctorHolder extends SimpleResponse {

    @Expose
    @SerializedName("doctor")
    public FullDoctor doctor;
}
