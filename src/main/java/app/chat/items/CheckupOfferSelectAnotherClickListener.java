/*
 * Handles the select-another button shown with a chosen laboratory: a click hands the whole offer
 * to the chat fragment host's onCheckupOfferTapped, the same call as the first selection. The
 * holder argument is not stored.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;

public class CheckupOfferSelectAnotherClickListener implements View.OnClickListener {

    public final CheckupOfferHolder.CheckupOffer offer;
    public final ChatAdapter host;

    public CheckupOfferSelectAnotherClickListener(ChatCheckupOfferItem.ChatCheckupOfferHolder holder, ChatAdapter host, CheckupOfferHolder.CheckupOffer offer) {
        this.host = host;
        this.offer = offer;
    }

    @Override
    public void onClick(View view) {
        ((ChatFragment) host.host).host.onCheckupOfferTapped(offer);
    }
}
