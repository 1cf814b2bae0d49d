/*
 * Handles clicks on an offer's decline button. It passes the offer id to onFileOpened on the
 * ChatFragment's host and then disables both answer buttons.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;

public class RequestOfferDeclineListener implements View.OnClickListener {
    public final RequestOfferHolder.RequestOffer offer;
    public final ChatFragment.ChatAdapter chatContext;

    public final RequestOfferItem.RequestOfferViewHolder holder;

    public RequestOfferDeclineListener(RequestOfferItem.RequestOfferViewHolder holder, ChatFragment.ChatAdapter chatContext, RequestOfferHolder.RequestOffer offer) {
        this.holder = holder;
        this.chatContext = chatContext;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        ((ChatFragment) chatContext.host).host.onFileOpened(offer.id);
        // Disabling both buttons blocks a second answer until a rebind of a "created" offer
        // re-enables them.
        holder.acceptButton.setEnabled(false);
        holder.declineButton.setEnabled(false);
    }
}
