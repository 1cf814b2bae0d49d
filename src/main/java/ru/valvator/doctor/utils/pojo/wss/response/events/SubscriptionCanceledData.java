package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a cancelled telecom subscription; a group reload is triggered only when the brand tag
 * and the telecom name both match.
 */
public class SubscriptionCanceledData extends BasicWssEvent implements Processor {
	@SerializedName("event_originator_id")
	@Expose
	public String eventOriginatorId;
	@SerializedName("timestamp")
	@Expose
	public String timestamp;
	@SerializedName("result")
	@Expose
	public Result result;
	@SerializedName("arguments")
	@Expose
	public String arguments;

	public class Result {

		@SerializedName("telecom_id")
		@Expose
		public String telecomId;

	}

	@Override
	public void process(Dispatcher dispatcher) {
		dispatcher.handler.post(new Runnable() {
			@Override
			public void run() {
				if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
					// equals is called on telecomId, so a payload without result or telecom_id
					// throws here, inside the posted Runnable.
					if (result.telecomId.equals(TELECOM.MEGATON.getName()))
						new ApiRequests(dispatcher.context).loadMegafonGroup();
				}
				if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
					if (result.telecomId.equals(TELECOM.BEELINE.getName())) {
						new ApiRequests(dispatcher.context).loadBeelineGroup();
					}
				}
				// Runs for every brand and telecom value, even when neither group is reloaded.
				AppState.getInstance().clearDoctors();
			}
		});
	}

	/**
	 * Each constant's name is compared with the telecom_id text exactly, with case taken into
	 * account.
	 */
	public enum TELECOM {
		MEGATON("megafon"),
		BEELINE("beeline");
		public String name;

		TELECOM(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
