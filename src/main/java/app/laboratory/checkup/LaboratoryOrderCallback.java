/*
 * Merges a freshly fetched laboratory order into the loaded consultation chat. Each chat message
 * of the laboratory-order type whose object id equals the order's id gets the new order attached.
 * Observers of the consultation state learn which order changed. If the chat has no loaded
 * messages, nothing happens.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryOrderHolder;

import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.net.ApiCallback;

// обновляет заказ в сообщениях чата и оповещает подписчиков
public class LaboratoryOrderCallback extends ApiCallback<LaboratoryOrderHolder> {
    public LaboratoryOrderCallback(LaboratoryOrderRequest owner, Context context, String networkId) {
        super(context, networkId);
    }

    @Override
    public void onSuccessResponse(Response<LaboratoryOrderHolder> response, Intent intentToPost) {
        ChatState consultState = AppState.getInstance().consultState;
        LaboratoryOrderHolder.LaboratoryOrder receivedLaboratoryOrder = response.body().laboratoryOrder;
        List<ChatItem> messages = consultState.messages;
        if (messages != null) {
            for (ChatItem chatItem : messages) {
                // Matching needs both the laboratory-order action and an equal object id. Every
                // message is checked, so several matching messages each get updated.
                if (chatItem.action.equals("laboratory_order") &&
                        chatItem.objectId.equals(receivedLaboratoryOrder.id)) {
                    // equals decides whether the stored order is stale, so an unchanged order
                    // sends no event. A message still holding no order is always filled in.
                    if (!receivedLaboratoryOrder.equals(chatItem.laboratoryOrder)) { // их необходимо обновить
                        chatItem.laboratoryOrder = receivedLaboratoryOrder;

                        Bundle box = new Bundle();
                        box.putString("extra_id", receivedLaboratoryOrder.id);
                        // The order id travels under extra_id so listeners can locate the changed
                        // order. One event is sent per updated message.
                        consultState.store.notifyObservers(AppState.StateEvent.TEMP_NEW_LABORATORY_ORDER, box);
                    }
                }
            }
        }
    }
}
