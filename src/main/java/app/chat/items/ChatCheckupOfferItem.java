/*
 * Defines a chat row that carries a checkup offer and its display time, and the view holder that
 * draws it. bindData shows a spinner while the offer is null. Otherwise it shows the first
 * checkup's name and the one status panel that matches the offer's status string. For a "created"
 * offer it looks in the app-wide laboratory cache, keyed by offer id, to choose between two
 * layouts. One has select and no buttons; the other has a selected-laboratory card with
 * select-another, accept and decline buttons. Each button gets a listener that forwards the user's
 * choice to the chat fragment's host.
 */
package app.chat.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.fragment.ChatFragment.ChatAdapter;
import app.doctor.data.AppState;
import app.doctor.list.ui.OnIndexChangedListener;
import app.ui.adapter.LaboratoryAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.meltetra.R;

public class ChatCheckupOfferItem extends ChatListItem {

    public final CheckupOfferHolder.CheckupOffer offer;
    public final String time;

    public ChatCheckupOfferItem(CheckupOfferHolder.CheckupOffer offer, String time) {
        // 21 is the fixed type code passed to ChatListItem for every checkup offer row; other item
        // classes pass their own numbers.
        super(21);
        this.offer = offer;
        this.time = time;
    }

    /**
     * Looks up every view once in the constructor, then re-shows or hides them on each bind,
     * because a recycled holder may still show an earlier offer.
     */
    public static class ChatCheckupOfferHolder extends ChatAdapter.MessageViewHolder {

        public final ViewGroup holderView;
        public final View lineView, laboratoryLineView, laboratoryItem;
        public final ProgressBar loadingView;
        public final Button selectLaboratoryButton, noButton;
        public final TextView nameView, timeView, acceptedView, declinedView, expiredView;

        public final View selectedLaboratoryHolder;
        public final View selectAnotherButton;
        public final View acceptButton;
        public final View declineButton;

        public final LaboratoryAdapter.LaboratoryViewHolder laboratoryHolder;

        public ChatCheckupOfferHolder(View view, OnIndexChangedListener listener) {
            super(view, listener);
            nameView = (TextView) view.findViewById(R.id.chat_item_checkup_offer_name);
            loadingView = (ProgressBar) view.findViewById(R.id.chat_item_checkup_offer_loading);
            holderView = (ViewGroup) view.findViewById(R.id.chat_item_checkup_offer_holder);
            lineView = view.findViewById(R.id.chat_item_checkup_offer_line);
            laboratoryLineView = view.findViewById(R.id.chat_item_checkup_offer_laboratory_line);
            selectLaboratoryButton = (Button) view.findViewById(R.id.chat_item_checkup_select_laboratory);
            noButton = (Button) view.findViewById(R.id.chat_item_checkup_no);
            acceptedView = (TextView) view.findViewById(R.id.chat_item_checkup_offer_accepted);
            declinedView = (TextView) view.findViewById(R.id.chat_item_checkup_offer_declined);
            expiredView = (TextView) view.findViewById(R.id.chat_item_checkup_offer_expired);
            timeView = (TextView) view.findViewById(R.id.chat_item_checkup_offer_time);

            selectedLaboratoryHolder = view.findViewById(R.id.chat_item_laboratory_selected_holder);
            selectAnotherButton = view.findViewById(R.id.chat_item_checkup_select_another);
            acceptButton = view.findViewById(R.id.chat_item_checkup_accept);
            declineButton = view.findViewById(R.id.chat_item_checkup_decline);
            laboratoryItem = view.findViewById(R.id.list_item_laboratory);
            // The embedded laboratory list-item layout has its own padding removed before it is
            // bound inside this row.
            laboratoryItem.setPadding(0, 0, 0, 0);
            // The laboratory list's own holder fills the embedded card, so a chosen laboratory
            // looks the same here as in that list.
            laboratoryHolder = new LaboratoryAdapter.LaboratoryViewHolder(laboratoryItem, null);

            lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            laboratoryLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        public void bindData(ChatAdapter adapter, ChatListItem item) {
            // There is no type check here, unlike the other chat holders: this holder must only be
            // bound to a ChatCheckupOfferItem, or the cast throws ClassCastException.
            ChatCheckupOfferItem chatItem = (ChatCheckupOfferItem) item;
            CheckupOfferHolder.CheckupOffer offer = chatItem.offer;
            // A null offer means the row is still loading: only the spinner is visible, and the
            // content and time are hidden.
            if (offer == null) {
                loadingView.setVisibility(View.VISIBLE);
                holderView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                holderView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(chatItem.time);
                // Only the first checkup's name is shown; with an empty list setText is not
                // called, so the name view keeps its current text.
                if (!offer.checkups.isEmpty()) {
                    nameView.setText(offer.checkups.get(0).name);
                }

                // Every status label and action control is hidden first, so that only the branch
                // chosen below makes anything visible again.
                acceptedView.setVisibility(View.GONE);
                declinedView.setVisibility(View.GONE);
                expiredView.setVisibility(View.GONE);

                selectedLaboratoryHolder.setVisibility(View.GONE);
                selectLaboratoryButton.setVisibility(View.GONE);
                noButton.setVisibility(View.GONE);

                // A status other than the four handled strings leaves every label and button
                // hidden, showing just the name and time.
                switch (chatItem.offer.status) {
                    case "created":
                        // A laboratory chosen earlier for this offer is shown with accept/decline actions
                        Laboratory laboratory = AppState.getInstance().consultState.laboratoryCache.get(offer.id);
                        // No laboratory cached for this offer yet: the user can either pick one or
                        // refuse, and the selected-laboratory card stays hidden.
                        if (laboratory == null) {
                            selectLaboratoryButton.setVisibility(View.VISIBLE);
                            noButton.setVisibility(View.VISIBLE);
                            // New listeners are created on every bind so that each one captures
                            // the offer currently shown by this recycled holder.
                            selectLaboratoryButton.setOnClickListener(new CheckupOfferSelectClickListener(this, adapter, offer));
                            noButton.setOnClickListener(new CheckupOfferNoClickListener(this, adapter, offer));
                        } else {
                            // A laboratory was cached earlier, for example after the user picked
                            // one, so the card shows it with options to change, accept or decline.
                            selectedLaboratoryHolder.setVisibility(View.VISIBLE);
                            laboratoryHolder.bind(laboratory, false, false, true);
                            selectAnotherButton.setOnClickListener(new CheckupOfferSelectAnotherClickListener(this, adapter, offer));
                            // The accept listener receives the cached laboratory so that payment
                            // uses this laboratory's id and partner.
                            acceptButton.setOnClickListener(new CheckupOfferAcceptClickListener(this, offer, laboratory, adapter));
                            declineButton.setOnClickListener(new CheckupOfferDeclineClickListener(this, adapter, offer));
                        }
                        break;
                    case "accepted":
                        acceptedView.setVisibility(View.VISIBLE);
                        break;
                    case "declined":
                        declinedView.setVisibility(View.VISIBLE);
                        break;
                    case "expired":
                        expiredView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
}
