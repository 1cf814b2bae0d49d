package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * WebSocket event sent when the other side stops typing; Gson fills only the fields marked with
 * Expose, keyed by their serialized names.
 */
public class StopTypingData extends BasicWssEvent implements Processor {
	/**
	 * Intent action string for the doctor-stopped-typing broadcast; receivers match on this exact
	 * value, so it must not change independently of them.
	 */
	public static final String STOP_TYPING_INTENT = "ru.valvator.mobidoctor.meltetra.filter.ws.doctor_stop_typing";

	@SerializedName("event_originator_id")
	@Expose
	public String eventOriginatorId;
	@SerializedName("timestamp")
	@Expose
	public String timestamp;
	@SerializedName("result")
	@Expose
	public StopTypingResult result;
	@SerializedName("arguments")
	@Expose
	public StopTypingArguments arguments;

	/**
	 * Mirrors the consultation record carried in "result"; every field stays a string as received,
	 * so no parsing or range checks happen here.
	 */
	public static class StopTypingResult {

		@SerializedName("id")
		@Expose
		public String id;
		@SerializedName("doctor_id")
		@Expose
		public String doctorId;
		@SerializedName("hostname")
		@Expose
		public String hostname;
		@SerializedName("user_id")
		@Expose
		public String userId;
		@SerializedName("status")
		@Expose
		public String status;
		@SerializedName("offline_message")
		@Expose
		public String offlineMessage;
		@SerializedName("creation_time")
		@Expose
		public String creationTime;
		@SerializedName("user_agent")
		@Expose
		public String userAgent;
		@SerializedName("ip_address")
		@Expose
		public String ipAddress;
		@SerializedName("problematic")
		@Expose
		public String problematic;
		@SerializedName("close_time")
		@Expose
		public String closeTime;
		@SerializedName("idservice_type")
		@Expose
		public String idServiceType;
		@SerializedName("idprice_table")
		@Expose
		public String idpriceTable;
		@SerializedName("answer_time")
		@Expose
		public String answerTime;
		@SerializedName("request_cause")
		@Expose
		public String requestCause;
		@SerializedName("request_type")
		@Expose
		public String requestType;
		@SerializedName("cancellation_cause")
		@Expose
		public String cancellationCause;
		@SerializedName("for_review")
		@Expose
		public String forReview;
		/**
		 * Typed as Object because the incoming value's shape is not fixed; Gson keeps whatever
		 * JSON it finds.
		 */
		@SerializedName("schedule_id")
		@Expose
		public Object scheduleId;

	}

	/**
	 * Same field set as StopTypingResult, read from "arguments"; the two classes are kept separate
	 * even though their layouts match.
	 */
	public static class StopTypingArguments {

		@SerializedName("id")
		@Expose
		public String id;
		@SerializedName("doctor_id")
		@Expose
		public String doctorId;
		@SerializedName("hostname")
		@Expose
		public String hostname;
		@SerializedName("user_id")
		@Expose
		public String userId;
		@SerializedName("status")
		@Expose
		public String status;
		@SerializedName("offline_message")
		@Expose
		public String offlineMessage;
		@SerializedName("creation_time")
		@Expose
		public String creationTime;
		@SerializedName("user_agent")
		@Expose
		public String userAgent;
		@SerializedName("ip_address")
		@Expose
		public String ipAddress;
		@SerializedName("problematic")
		@Expose
		public String problematic;
		@SerializedName("close_time")
		@Expose
		public String closeTime;
		@SerializedName("idservice_type")
		@Expose
		public String idServiceType;
		@SerializedName("idprice_table")
		@Expose
		public String idpriceTable;
		@SerializedName("answer_time")
		@Expose
		public String answerTime;
		@SerializedName("request_cause")
		@Expose
		public String requestCause;
		@SerializedName("request_type")
		@Expose
		public String requestType;
		@SerializedName("cancellation_cause")
		@Expose
		public String cancellationCause;
		@SerializedName("for_review")
		@Expose
		public String forReview;
		@SerializedName("schedule_id")
		@Expose
		public Object scheduleId;

	}


	/**
	 * Nothing from the payload is read; any stop-typing event clears the typing indicator of the
	 * current consultation.
	 */
	@Override
	public void process(final Dispatcher dispatcher) {
		// Chat state is changed only inside the posted Runnable, so the change happens on the
		// handler's thread and not on the socket thread that delivered the event.
		dispatcher.handler.post(new Runnable() {
			@Override
			public void run() {
				final ChatState chatState = AppState.getInstance().consultState;
				// The ellipsis items are removed and the temporary writing message is cleared in
				// the same Runnable, so no observer sees one without the other.
				chatState.removeEllipsisItems();
				chatState.store.notifyObservers(AppState.StateEvent.TEMP_WRITING_MESSAGE, null);
			}
		});
	}
}
