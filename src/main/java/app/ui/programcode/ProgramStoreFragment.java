/*
 * Lists the store's programs from the shared AppState in a vertical RecyclerView and keeps that
 * list in step with store events. A PROGRAM_STORE event builds a fresh adapter over the current
 * list, while STORE_PROGRAM_IMAGE only redraws the rows. onStart asks the API for the groups only
 * while no content is shown yet. Taps go to the host activity, and the search callbacks either
 * filter the adapter by name or scroll back to the top. Because the fragment is a page of the
 * programs screen, its fragment manager is the parent's child manager.
 */
package app.ui.programcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.call.StoreAwareFragment;
import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.ui.adapter.ProgramSelectionListener;
import app.ui.adapter.ProgramStoreAdapter;
import app.ui.adapter.SearchCallback;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

/**
 * The store page of the programs screen: the programs of the store (get_groups). A tapped program
 * goes to the host activity, which must implement ProgramSelectionListener.
 */
public class ProgramStoreFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback, SearchCallback {

    public RecyclerView storeList;

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.PROGRAMS_STORE;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_program_store, container, false);
        storeList = root.findViewById(R.id.program_store_list);
        storeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The activity is cast to ProgramSelectionListener, so a host that does not implement it
        // fails here with a ClassCastException.
        storeList.setAdapter(new ProgramStoreAdapter(getContext(), AppState.getInstance().storePrograms,
                (ProgramSelectionListener) getActivity()));
        return root;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extras) {
        // A new store list replaces the adapter's source; a loaded image only redraws the rows.
        if (event == AppState.StateEvent.PROGRAM_STORE) {
            storeList.setAdapter(new ProgramStoreAdapter(getContext(), AppState.getInstance().storePrograms,
                    (ProgramSelectionListener) getActivity()));
        }
        if (event == AppState.StateEvent.STORE_PROGRAM_IMAGE) {
            // Keeps the same adapter and list and only rebinds the visible rows, so the newly
            // loaded images get drawn.
            storeList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void refresh() {
        // Nothing is shown from here; the list changes only when handleStoreEvent receives the
        // result.
        new ApiRequests(getContext()).loadGroups();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load the store only while the content is not shown yet
        if (!contentShown) {
            refresh();
        }
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        // A page of the programs screen lives in its parent's child fragment manager.
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public boolean canScroll() {
        // A direction of -1 asks about scrolling toward the top, so this is true while the first
        // row is not fully shown, and false before the view exists.
        return storeList != null && storeList.canScrollVertically(-1);
    }

    @Override
    public void onQueryChanged(String query) {
        // Filtering needs both the list and its adapter; a query that arrives before they exist is
        // dropped.
        if (storeList != null && storeList.getAdapter() != null) {
            ((ProgramStoreAdapter) storeList.getAdapter()).filterByName(query);
        }
    }

    @Override
    public void onSearchCleared() {
        if (storeList != null) storeList.scrollToPosition(0);
    }
}
