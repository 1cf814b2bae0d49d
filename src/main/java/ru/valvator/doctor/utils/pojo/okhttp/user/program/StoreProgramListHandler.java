/*
 * Response listing store program groups read from the JSON key groups, each mapped to a
 * StoreProgram.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class StoreProgramListHandler extends SimpleResponse {

	@SerializedName("groups") @Expose public List<StoreProgram> storeProgramList;
}
