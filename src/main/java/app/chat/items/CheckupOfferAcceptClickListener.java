/*
 * Starts payment when a checkup offer is accepted for a chosen laboratory. onClick works out which
 * checkup id to use, then asks the chat fragment's host for payment with the offer id, that
 * checkup id and the laboratory id. The holder argument is accepted but not stored.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;

public class CheckupOfferAcceptClickListener implements View.OnClickListener {

    public final CheckupOfferHolder.CheckupOffer offer;
    public final Laboratory laboratory;
    public final ChatAdapter host;

    public CheckupOfferAcceptClickListener(ChatCheckupOfferItem.ChatCheckupOfferHolder holder, CheckupOfferHolder.CheckupOffer offer, Laboratory laboratory, ChatAdapter host) {
        this.offer = offer;
        this.laboratory = laboratory;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // The offer's own checkup is the default. The first listed checkup whose partner name
        // equals the laboratory's partner replaces it. For example, checkups A (partner X) and B
        // (partner Y) with laboratory partner Y give B's id.
        String checkupId = offer.checkup.id;
        // Prefer the checkup offered by the selected laboratory's partner
        if (offer.checkups != null) {
            for (Checkup checkup: offer.checkups) {
                // Checkups with no partner are skipped; the partner name is compared to
                // laboratory.partner with case-sensitive equals.
                if (checkup.partner != null && checkup.partner.name.equals(laboratory.partner)) {
                    checkupId = checkup.id;
                    break;
                }
            }
        }
        ((ChatFragment) host.host).host.onPaymentRequested(offer.id, checkupId, laboratory.id);
    }
}
