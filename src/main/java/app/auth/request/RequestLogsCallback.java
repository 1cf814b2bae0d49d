/*
 * Handles a fetched request log. If the log still belongs to the consultation in shared state, its
 * items become that consultation's messages. Certain item actions also start fetches of the linked
 * object. Every successful reply adds the request id to the outgoing intent.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.RequestLogsHolder;

public class RequestLogsCallback extends ApiCallback<RequestLogsHolder> {

	/**
	 * The id the logs were fetched for. It is compared with the current consultation, so a late
	 * reply for another request does not overwrite that consultation's messages.
	 */
	private final String requestId;
	private final GetRequestLogsRequest handler;

	public RequestLogsCallback(GetRequestLogsRequest handler, Context context,
							   String subscribeTo, String requestId) {
		super(context, subscribeTo);
		this.handler = handler;
		this.requestId = requestId;
	}

	@Override
	public void onSuccessResponse(Response<RequestLogsHolder> response, Intent intent) {
		if (AppState.getInstance().consultState.requestId != null &&
				AppState.getInstance().consultState.requestId.equals(requestId)) {
			for (ChatItem item : response.body().logs) {
				item.toString();
			}

			AppState.getInstance().consultState.setMessages(response.body().logs);
			for (ChatItem item : response.body().logs) {
				// A "new_conclusion_added" item starts two fetches with the same objectId, one for
				// the conclusion and one for the prescription, each through a fresh ApiRequests.
				if (item.action.equals("new_conclusion_added")) {
					ApiRequests apiRequests = new ApiRequests(handler.context);
					Bundle bundle = new Bundle();
					bundle.putString("id", item.objectId);
					apiRequests.sendRequest("/mobile/user/medical_card/get_conclusion/",bundle);

					apiRequests = new ApiRequests(handler.context);
					bundle = new Bundle();
					bundle.putString("id", item.objectId);
					apiRequests.sendRequest("/mobile/prescription/{id}/",bundle);
				}
                if (item.action.equals("offer_user_buy_checkup")) {
					ApiRequests apiRequests = new ApiRequests(handler.context);
					apiRequests.requestCheckupOffer(item.objectId);
                }
                if (item.action.equals("laboratory_order")) {
					ApiRequests apiRequests = new ApiRequests(handler.context);
					Bundle bundle = new Bundle();
					bundle.putString("id", item.objectId);
					apiRequests.sendRequest("/mobile/user/laboratory/get_laboratory_order/",bundle);
                }
				if (item.action.equals("offer_user_request")) {
					ApiRequests apiRequests = new ApiRequests(handler.context);
					apiRequests.getOfferRequest(item.objectId);
				}
			}
		}
		// This runs outside the match check, so the intent carries the id even when the logs were
		// ignored as not matching.
		intent.putExtra("extra_request_id", requestId);
	}

}
