/*
 * Represents a doctor's offer on a request as a chat list entry, with a nested view holder that
 * renders it. The holder shows a spinner while the offer is null. Otherwise it shows the doctor's
 * name, which opens the profile when clicked, the professions and a status panel. Only status
 * "created" shows the accept and decline buttons, backed by RequestOfferAcceptListener and
 * RequestOfferDeclineListener, along with licence text containing a linked part and a bold part.
 * The statuses "accepted", "declined" and "expired" each show one label, and any other status
 * leaves the panel empty.
 */
package app.chat.items;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.fragment.ChatFragment;
import app.doctor.list.ui.OnIndexChangedListener;
import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferHolder;
import ru.valvator.meltetra.R;

public class RequestOfferItem extends ChatListItem {
    /**
     * Null while loading. Once present, its doctor and status are read without null checks.
     */
    public final RequestOfferHolder.RequestOffer offer;
    public final String offerText;

    public RequestOfferItem(RequestOfferHolder.RequestOffer offer, String offerText) {
        super(24);
        this.offer = offer;
        this.offerText = offerText;
    }


    public static class RequestOfferViewHolder extends ChatFragment.ChatAdapter.MessageViewHolder {
        public final ViewGroup holderView;
        public final ProgressBar loadingView;
        public final TextView nameView;
        public final TextView professionView;
        public final TextView timeView;
        public final Button acceptButton;
        public final Button declineButton;
        public final ViewGroup buttonsView;
        public final TextView licenseView;
        public final TextView acceptedView;
        public final TextView declinedView;
        public final TextView expiredView;

        public RequestOfferViewHolder(View itemView, OnIndexChangedListener indexChangedListener) {
            super(itemView, indexChangedListener);
            nameView = itemView.findViewById(R.id.chat_item_request_offer_name);
            professionView = itemView.findViewById(R.id.chat_item_request_offer_profession);
            loadingView = itemView.findViewById(R.id.chat_item_request_offer_loading);
            holderView = itemView.findViewById(R.id.chat_item_request_offer_holder);
            acceptButton = itemView.findViewById(R.id.chat_item_request_offer_yes);
            declineButton = itemView.findViewById(R.id.chat_item_request_offer_no);
            buttonsView = itemView.findViewById(R.id.chat_item_request_offer_buttons);
            acceptedView = itemView.findViewById(R.id.chat_item_request_offer_accepted);
            declinedView = itemView.findViewById(R.id.chat_item_request_offer_declined);
            expiredView = itemView.findViewById(R.id.chat_item_request_offer_expired);
            timeView = itemView.findViewById(R.id.chat_item_request_offer_time);
            licenseView = itemView.findViewById(R.id.chat_item_request_offer_license);
        }

        @Override
        public void bindData(final ChatFragment.ChatAdapter chatAdapter, ChatListItem chatItem) {
            // The adapter must pass a RequestOfferItem here, or the cast throws
            // ClassCastException.
            final RequestOfferItem requestOfferItem = (RequestOfferItem) chatItem;
            final RequestOfferHolder.RequestOffer o = requestOfferItem.offer;
            if (o == null) {
                loadingView.setVisibility(View.VISIBLE);
                holderView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                holderView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(requestOfferItem.offerText);
                // Assumes o.doctor is non-null.
                nameView.setText(o.doctor.getName());
                // The listener captures the offer of this bind, so a reused holder opens the
                // profile of the current doctor.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ChatFragment) chatAdapter.host).host.openDoctorProfile(o.doctor.id);
                    }
                });
                professionView.setText(o.doctor.getProfessionsString());

                // Every status view is hidden first because the holder is reused; the switch then
                // shows at most one of them.
                licenseView.setVisibility(View.GONE);
                acceptedView.setVisibility(View.GONE);
                declinedView.setVisibility(View.GONE);
                expiredView.setVisibility(View.GONE);
                buttonsView.setVisibility(View.GONE);
                // A null status makes the String switch throw NullPointerException, and an
                // unlisted status shows no status view at all.
                switch (requestOfferItem.offer.status) {
                    case "created":
                        buttonsView.setVisibility(View.VISIBLE);
                        licenseView.setVisibility(View.VISIBLE);
                        // Re-enabled here because the accept and decline listeners disable both
                        // buttons after a click.
                        acceptButton.setEnabled(true);
                        declineButton.setEnabled(true);
                        // New listeners are created on each bind so they hold this bind's offer
                        // and holder.
                        acceptButton.setOnClickListener(new RequestOfferAcceptListener(this, chatAdapter, o));
                        declineButton.setOnClickListener(new RequestOfferDeclineListener(this, chatAdapter, o));

                        String licence = chatAdapter.context.getString(R.string.chat_item_request_offer_license_text);
                        String clickable = chatAdapter.context.getString(R.string.chat_item_request_offer_license_text_clickable);
                        SpannableString spannableString = new SpannableString(licence);
                        // The link range is located with indexOf, so the clickable text must occur
                        // inside the licence text. For example, in "Read the terms", "terms" gives
                        // the range 9 to 14. If it is absent, indexOf returns -1 and setSpan
                        // throws.
                        spannableString.setSpan(new LinkSpan(this, chatAdapter), licence.indexOf(clickable), licence.indexOf(clickable) + clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The bold substring is fetched three times and must also occur in the
                        // licence text, or setSpan throws.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), licence.indexOf(chatAdapter.context.getString(R.string.chat_item_request_offer_license_text_bold)), licence.indexOf(chatAdapter.context.getString(R.string.chat_item_request_offer_license_text_bold)) + chatAdapter.context.getString(R.string.chat_item_request_offer_license_text_bold).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        licenseView.setText(spannableString);
                        // The movement method lets taps on the linked span reach it; without it,
                        // the span would not respond to touches.
                        licenseView.setMovementMethod(LinkMovementMethod.getInstance());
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
