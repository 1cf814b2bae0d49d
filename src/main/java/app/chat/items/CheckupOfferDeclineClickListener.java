/*
 * Handles the decline button on a checkup offer with a chosen laboratory: a click passes the offer
 * id to the chat fragment host's onAttachmentRequested, the same call the no button makes. The
 * holder argument is not stored.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;

public class CheckupOfferDeclineClickListener implements View.OnClickListener {

    public final CheckupOfferHolder.CheckupOffer offer;
    public final ChatAdapter host;

    public CheckupOfferDeclineClickListener(ChatCheckupOfferItem.ChatCheckupOfferHolder holder, ChatAdapter host, CheckupOfferHolder.CheckupOffer offer) {
        this.host = host;
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        ((ChatFragment) host.host).host.onAttachmentRequested(offer.id);
    }
}
