/*
 * Lists offers in a RecyclerView, filling it from a copy of AppState's offer list. The host
 * activity must implement OfferListener, which learns when refresh clears the list and when an
 * offer's button is tapped. Store events drive updates: OFFER_LIST rebuilds the whole list, while
 * OFFER_IMAGE redraws only the row whose offer id matches the bundle's "extra_id". The nested
 * adapter holds the shown list and the listener, and its view holders route button taps back
 * through the adapter to that listener.
 */
package app.offer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.pojo.okhttp.offers.Offer;
import ru.valvator.meltetra.R;

public class OfferFragment extends StoreAwareFragment {

    public static final String TAG = OfferFragment.class.getName();

    /**
     * Required by onAttach, which throws when the host does not implement OfferListener; cleared
     * again in onDetach.
     */
    public OfferListener listener;

    /**
     * Null until createContentView runs, so getOfferAdapter returns null before then.
     */
    public RecyclerView recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OfferListener) {
            listener = (OfferListener) context;
        } else {
            throw new RuntimeException(context + " must implement BeelineOfferFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(R.string.offers_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_offer, container, false);
        recyclerView = fragmentView.findViewById(R.id.fragment_recycler_offer_list);
        // The layout manager is set before populateOffers attaches the adapter, so the list can
        // lay out as soon as data is present.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        populateOffers();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a start without shown content the list is cleared and the listener is told, instead
        // of data being requested here.
        if (!contentShown)
            refresh();
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, final Bundle bundle) {
        switch (event) {
            case OFFER_LIST:
                populateOffers();
                break;
            case OFFER_IMAGE:
                // For OFFER_IMAGE, the shown list is scanned for the first offer whose id equals
                // extra_id, and only that row is redrawn. For example, with ids a, b, c and
                // extra_id "b", row 1 is notified. A missing bundle, id or adapter, or no match,
                // changes nothing.
                if (bundle != null) {
                    final String id = bundle.getString("extra_id");
                    if (id != null && getOfferAdapter() != null) {
                        OfferAdapter adapter = getOfferAdapter();
                        for (int idx = 0; idx < adapter.offers.size(); ++idx) {
                            Offer offer = adapter.offers.get(idx);
                            if (offer.id.equals(id)) {
                                adapter.notifyItemChanged(idx);
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void refresh() {
        if (getOfferAdapter() != null) {
            OfferAdapter offerAdapter = getOfferAdapter();
            // Clearing and then adding an empty list leaves the adapter empty before every row is
            // rebound.
            List<Offer> offers = new ArrayList<>();
            offerAdapter.offers.clear();
            offerAdapter.offers.addAll(offers);
            offerAdapter.notifyDataSetChanged();
        }
        // refresh loads nothing itself; after emptying the shown list it only notifies the
        // listener through onOffersCleared.
        if (listener != null) listener.onOffersCleared();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.OFFER_LIST;
    }

    public final OfferAdapter getOfferAdapter() {
        if (recyclerView != null) {
            // The cast expects the adapter that populateOffers sets.
            return (OfferAdapter) recyclerView.getAdapter();
        }
        return null;
    }

    public final void populateOffers() {
        // Because this is a copy, later changes to AppState's list do not reach the adapter until
        // the next populateOffers call.
        final List<Offer> offers = new ArrayList<>(AppState.getInstance().offers);
        // Needs recyclerView to be set. A new adapter is built when none exists or the current one
        // is empty, and it captures listener as it is at that moment; otherwise the existing
        // adapter's list is replaced in place and every row is rebound.
        if (getOfferAdapter() == null || getOfferAdapter().getItemCount() == 0) {
            recyclerView.setAdapter(new OfferAdapter(offers, listener));
         } else {
            OfferAdapter offerAdapter = getOfferAdapter();
            offerAdapter.offers.clear();
            offerAdapter.offers.addAll(offers);
            offerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity, which onAttach checks.
     */
    public interface OfferListener {
        void onOfferSelected(Offer offer);

        void onOffersCleared();
    }

    /**
     * Empty marker type; OfferAdapter implements it so that holders can receive their adapter
     * through this type.
     */
    public interface ClickTarget {}

    public static class OfferAdapter extends RecyclerView.Adapter implements ClickTarget {

        /**
         * The list being shown; the fragment replaces its contents in place, so it must stay
         * mutable.
         */
        public List<Offer> offers;

        public OfferListener listener;

        public OfferAdapter(List<Offer> offers, OfferListener listener) {
            this.offers = offers;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflateView(parent, R.layout.list_item_beeline_offer, parent, false);
            // Passes itself as the click target so each holder can look up the offer at its
            // current position.
            return new OfferHolder(view, this);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfferHolder offerHolder = (OfferHolder) holder;
            Offer offer = offers.get(position);
            Bitmap bitmap = offer.offerImage;
            // The image is hidden when the bitmap is null, so a recycled row never keeps the
            // previous offer's picture.
            if (bitmap != null) {
                offerHolder.image.setImageBitmap(bitmap);
                offerHolder.image.setVisibility(View.VISIBLE);
            } else {
                offerHolder.image.setVisibility(View.GONE);
            }
            offerHolder.title.setText(offer.title);

            // From API level N on, fromHtml takes a mode flag; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                offerHolder.description.setText(Html.fromHtml(offer.description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                offerHolder.description.setText(Html.fromHtml(offer.description));
            }
            // LinkMovementMethod makes the links in the rendered description respond to taps.
            offerHolder.description.setMovementMethod(LinkMovementMethod.getInstance());

            // The button is shown only for offers that have one and hidden otherwise, again so a
            // recycled row does not keep a stale button.
            if (offer.offerButton != null) {
                offerHolder.button.setText(offer.offerButton.label);
                offerHolder.button.setVisibility(View.VISIBLE);
            } else {
                offerHolder.button.setVisibility(View.GONE);
            }
        }

        public class OfferHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public TextView description;

            public Button button;

            public ImageView image;

            public OfferHolder(View itemView, final ClickTarget target) {
                super(itemView);
                title = itemView.findViewById(R.id.list_item_beeline_offer_title);
                description = itemView.findViewById(R.id.list_item_beeline_offer_description);
                button = itemView.findViewById(R.id.list_item_beeline_offer_button);
                image = itemView.findViewById(R.id.list_item_beeline_offer_image);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return -1 (NO_POSITION) while a layout is
                        // pending; that value, or a position beyond the list, triggers a full
                        // rebind instead of a selection.
                        int position = getAdapterPosition();
                        // The cast expects target to be the OfferAdapter passed in from
                        // onCreateViewHolder.
                        OfferAdapter adapter = (OfferAdapter) target;
                        if (position >= 0 && position < adapter.offers.size()) {
                            Offer offer = adapter.offers.get(position);
                            adapter.listener.onOfferSelected(offer);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
