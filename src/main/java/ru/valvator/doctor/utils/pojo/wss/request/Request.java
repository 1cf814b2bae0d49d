package ru.valvator.doctor.utils.pojo.wss.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Request {

	public static final String TYPE_COMMAND = "command";


	public Request(String type, String sessionId, Map<String, String> data) {
		this.type = type;
		this.session_id = sessionId;
		this.data = data;
	}

    @Expose
	@SerializedName("type")
	public final String type;

    @Expose
	@SerializedName("session_id")
	public final String session_id;

    @Expose
	@SerializedName("data")
	public final Map<String, String> data;

}
