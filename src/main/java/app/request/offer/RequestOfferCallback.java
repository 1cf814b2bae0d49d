/*
 * Refreshes one request offer inside the current chat. The fetched offer replaces the copy held by
 * each chat message that refers to it, and one TEMP_NEW_REQUEST_OFFER event carrying the offer id
 * fires for each message replaced.
 */
package app.request.offer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;

public class RequestOfferCallback extends ApiCallback<RequestOfferHolder> {

    public RequestOfferCallback(RequestOfferHandler apiRequests, final Context ctx, String action) {
        super(ctx, action);
    }

    @Override
    public void onSuccessResponse(Response<RequestOfferHolder> response, Intent intent) {
        final ChatState chatState = AppState.getInstance().consultState;
        final RequestOfferHolder.RequestOffer updatedOffer = response.body().offerRequest;

        final List<ChatItem> items = chatState.messages;

        // With no message list, the fetched offer is dropped.
        if (items != null) {
            for (ChatItem item : items) {
                // A message matches when its action is offer_user_request and its objectId equals
                // the offer id. An offer equal to the one already held is skipped, so an unchanged
                // refetch fires no event.
                if (item.action.equals("offer_user_request")
                        && item.objectId.equals(updatedOffer.id)
                        && !updatedOffer.equals(item.requestOffer)) {
                    item.requestOffer = updatedOffer;
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_id", updatedOffer.id);
                    chatState.store.notifyObservers(AppState.StateEvent.TEMP_NEW_REQUEST_OFFER, bundle);
                }
            }
        }
    }

}
