/*
 * Merges a freshly fetched checkup offer into the loaded consultation chat. Each chat message that
 * announces a checkup purchase offer with the same id gets the new offer attached, and observers
 * of the consultation state learn which offer changed. If the chat has no loaded messages, nothing
 * happens.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;

import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.net.ApiCallback;

// обновляет оффер в сообщениях чата и оповещает подписчиков
public class CheckupOfferCallback extends ApiCallback<CheckupOfferHolder> {
    public CheckupOfferCallback(CheckupOfferRequest owner, Context context, String networkId) {
        super(context, networkId);
    }

    @Override
    public void onSuccessResponse(Response<CheckupOfferHolder> response, Intent intentToPost) {
        ChatState consultState = AppState.getInstance().consultState;
        CheckupOfferHolder.CheckupOffer receivedCheckupOffer = response.body().offerBuyCheckup;
        List<ChatItem> messages = consultState.messages;
        if (messages != null) {
            for (ChatItem chatItem : messages) {
                // A message matches only when its action is the checkup-offer type and its object
                // id equals the received id. Every message is checked, so several matching
                // messages each get updated.
                if (chatItem.action.equals("offer_user_buy_checkup") &&
                        chatItem.objectId.equals(receivedCheckupOffer.id)) {
                    // equals decides whether the stored offer is stale, so an unchanged offer
                    // sends no event. A message still holding no offer is always filled in.
                    if (!receivedCheckupOffer.equals(chatItem.checkupOffer)) { // их необходимо обновить
                        chatItem.checkupOffer = receivedCheckupOffer;

                        Bundle box = new Bundle();
                        box.putString("extra_id", receivedCheckupOffer.id);
                        // The offer id travels under extra_id so listeners can locate the changed
                        // offer. One event is sent per updated message.
                        consultState.store.notifyObservers(AppState.StateEvent.TEMP_NEW_CHECKUP_OFFER, box);
                    }
                }
            }
        }
    }
}
