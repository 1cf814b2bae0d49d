/*
 * Shows the medical cards held in AppState.getInstance().medicalCards as a RecyclerView list and
 * passes user actions to the host activity through OnFragmentInteractionListener. The list is
 * rebuilt when the content view is created and again whenever the store reports a MEDICAL_CARD
 * event. An empty list is not drawn but reported to the host with onEmptyList. The host is
 * captured in onAttach and cleared in onDetach, so list updates, refreshes and clicks depend on
 * the fragment being attached. Tapping a row goes through MedicalCardSelectListener, which gets
 * the adapter and the card.
 */
package ru.valvator.doctor.ui.medicalcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.ui.medicalcard.click.MedicalCardSelectListener;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

/**
 * Implements CanScrollCallback with a constant false, so the refresh layout is never told that
 * this content can scroll.
 */
public class MedicalCardSelectionFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    /**
     * Filled by MedicalCardSelectionFragment_ViewBinding when ButterKnife.bind runs in
     * createContentView; it is null before that, so updateList must not run earlier.
     */
    public RecyclerView recyclerView;
    public FloatingActionButton floatingActionButton;
    /**
     * Host activity, set in onAttach and cleared in onDetach. updateList, refresh, onStart and the
     * add button's click all call it without a null check.
     */
    public OnFragmentInteractionListener listener;

    public static final String TAG = MedicalCardSelectionFragment.class.getName();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_card_selection, container, false);
        // Binding has to come before updateList, which uses recyclerView.
        ButterKnife.bind(this, view);
        updateList();
        return view;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle data) {
        // Other store events are ignored; only a change to the medical cards reloads the list.
        if (event == AppState.StateEvent.MEDICAL_CARD)
            updateList();
    }

    @Override
    public boolean canScroll() {
        return false;
    }

    @Override
    public void refresh() {
        // The fragment does no loading itself; the host performs the refresh, and this list only
        // redraws when updateList runs.
        listener.onRefreshRequested();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.MEDICAL_CARD;
    }

    /**
     * Reads the shared card list from the AppState singleton. With no cards, the host gets
     * onEmptyList, and any existing adapter keeps its old rows. The first call with cards creates
     * an adapter that holds a copy of the list. Later calls clear and refill that adapter's own
     * list and signal a full data change, so the adapter never holds the AppState list object
     * itself.
     */
    public final void updateList() {
        List<MedicalCard> items = AppState.getInstance().medicalCards;
        if (items.isEmpty()) {
            listener.onEmptyList();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            if (recyclerView.getAdapter() != null) {
                MedicalCardAdapter adapter = (MedicalCardAdapter) recyclerView.getAdapter();
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setAdapter(new MedicalCardAdapter(items, listener));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, since
        // every callback of this class goes through it.
        if (context instanceof MedicalCardSelectionFragment.OnFragmentInteractionListener) {
            listener = (MedicalCardSelectionFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the inherited contentShown flag is false, starting the fragment asks the host for
        // a refresh.
        if (!contentShown) {
            listener.onRefreshRequested();
        }
    }

    /**
     * Holds its own ArrayList copy of the cards, so clearing or refilling items never changes the
     * list that was passed in; updateList relies on this when it reuses the adapter.
     */
    public static class MedicalCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public MedicalCardSelectionFragment.OnFragmentInteractionListener listener;
        public List<MedicalCard> items;

        public MedicalCardAdapter(List<MedicalCard> items, MedicalCardSelectionFragment.OnFragmentInteractionListener listener) {
            this.items = new ArrayList<>(items);
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MedicalCardViewHolder viewHolder = (MedicalCardViewHolder) holder;
            MedicalCard cart = items.get(position);
            viewHolder.nameView.setText(cart.name.trim());
            // A missing birthday hides the view with INVISIBLE, so the row keeps its space. A
            // present birthday must set VISIBLE again, because a recycled holder may have been
            // hidden before.
            if (cart.birthday != null) {
                viewHolder.birthdayView.setVisibility(View.VISIBLE);
                try {
                    // The birthday is parsed with LocaleDates.isoDate and shown in
                    // LocaleDates.shortDate form; text that fails to parse is shown as it is.
                    Date date = LocaleDates.isoDate.parse(cart.birthday);
                    viewHolder.birthdayView.setText(LocaleDates.shortDate.format(date));
                } catch (ParseException e) {
                    viewHolder.birthdayView.setText(cart.birthday);
                }
            } else {
                viewHolder.birthdayView.setVisibility(View.INVISIBLE);
            }
            // A new click listener is set on every bind, so a recycled row always points at the
            // card now at its position.
            viewHolder.itemView.setOnClickListener(new MedicalCardSelectListener(MedicalCardAdapter.this, cart));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MedicalCardViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medical_card, parent, false));
        }

        public static class MedicalCardViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView birthdayView;

            public MedicalCardViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.medical_card_name);
                birthdayView = (TextView) view.findViewById(R.id.medical_card_birthday);
            }
        }
    }

    /**
     * Callbacks the host must provide. onAddMedicalCard comes from the add button, onEmptyList
     * from updateList, and onRefreshRequested from refresh and onStart.
     */
    public interface OnFragmentInteractionListener {
        void onItemSelected(int cartId);
        void onAddMedicalCard();
        void onEmptyList();
        void onRefreshRequested();
    }
}
