/*
 * Handles the select-laboratory button shown before any laboratory is chosen: a click passes the
 * whole offer to the chat fragment host's onCheckupOfferTapped. The holder argument is not kept.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;

public class CheckupOfferSelectClickListener implements View.OnClickListener {

    public final CheckupOfferHolder.CheckupOffer offer;
    public final ChatAdapter host;

    public CheckupOfferSelectClickListener(ChatCheckupOfferItem.ChatCheckupOfferHolder holder, ChatAdapter host, CheckupOfferHolder.CheckupOffer offer) {
        this.host = host;
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        ((ChatFragment) host.host).host.onCheckupOfferTapped(offer);
    }
}
