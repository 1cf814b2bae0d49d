/*
 * Handles clicks on an offer's accept button. It passes the offer id to onAvatarRequested on the
 * ChatFragment's host and then disables both answer buttons.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;

public class RequestOfferAcceptListener implements View.OnClickListener {
    public final RequestOfferHolder.RequestOffer offer;
    public final ChatFragment.ChatAdapter chatContext;

    public final RequestOfferItem.RequestOfferViewHolder holder;

    public RequestOfferAcceptListener(RequestOfferItem.RequestOfferViewHolder holder, ChatFragment.ChatAdapter chatContext, RequestOfferHolder.RequestOffer offer) {
        this.holder = holder;
        this.chatContext = chatContext;
        this.offer = offer;
    }

    @Override
    public void onClick(View v) {
        ((ChatFragment) chatContext.host).host.onAvatarRequested(offer.id);
        // Both buttons stay disabled until bindData re-enables them for an offer whose status is
        // "created".
        holder.acceptButton.setEnabled(false);
        holder.declineButton.setEnabled(false);
    }
}
