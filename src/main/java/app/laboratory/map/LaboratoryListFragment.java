/*
 * Shows the laboratories in the shared checkup info's shownLaboratories as a scrolling list, on
 * top of a store-aware fragment base. The host context must implement LaboratoryListListener,
 * which is cast in onAttach and also handed to the adapter. When the full laboratory list event
 * arrives, onStateChanged re-evaluates the content and handleStoreEvent ends the loading indicator
 * and rebinds the list through updateList. LaboratoryScrollListener reaches the adapter through
 * adapterOf to ask the host for more rows.
 */
package app.laboratory.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import app.chat.call.StoreAwareFragment;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.list.ui.ListDividerDecoration;
import app.ui.adapter.LaboratoryAdapter;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.meltetra.R;

public class LaboratoryListFragment extends StoreAwareFragment {

    public static final String TAG5 = LaboratoryListFragment.class.getName();

    /**
     * Callbacks the host must provide: refresh requests, end-of-list paging and laboratory
     * selection or change.
     */
    public interface LaboratoryListListener {
        void onRefreshRequested();
        void onListEnd();
        void onLaboratorySelected(Laboratory laboratory);
        void onLaboratoryChanged(Laboratory laboratory);
    }

    public LaboratoryListListener laboratoryListListener;
    public ScrollableRecyclerView recyclerView;

    @Override
    public void onStateChanged(AppState.StateEvent stateEvent, Bundle extras) {
        // Only the full-list event refreshes content here; every event is still passed on to the
        // base class afterwards.
        switch (stateEvent) {
            case CHECKUP_INFO_FULL_LABORATORY_LIST:
                refreshContent(NavigationAction.Screen.NO_CODE);
                break;
        }
        super.onStateChanged(stateEvent, extras);
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {
        switch (event) {
            case CHECKUP_INFO_FULL_LABORATORY_LIST:
                // The adapter does not exist until updateList first creates it, so the loading
                // flag is cleared only when there is one.
                if (recyclerView.getAdapter() != null) {
                    adapterOf(this).setLoading(false);
                }
                updateList();
                break;
        }
    }

    @Override
    public void refresh() {
        laboratoryListListener.onRefreshRequested();
    }

    @Override
    public boolean shouldShowContent() {
        // Content counts as ready once checkup info holds a non-null shownLaboratories list; an
        // empty list still counts as ready.
        return AppState.getInstance().consultState.checkupInfo != null &&
            AppState.getInstance().consultState.checkupInfo.shownLaboratories != null;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.NO_CODE;
    }

    /**
     * Creates the adapter on the first call. Later calls reuse it, swapping in the current
     * shownLaboratories, rather than building a new adapter on each update.
     */
    public final void updateList() {
        List<Laboratory> laboratories = AppState.getInstance().consultState.checkupInfo.shownLaboratories;
        if (recyclerView.getAdapter() == null) {
            LaboratoryAdapter schedulesAdapter = new LaboratoryAdapter(laboratories, laboratoryListListener);
            recyclerView.setAdapter(schedulesAdapter);
        } else {
            LaboratoryAdapter schedulesAdapter = (LaboratoryAdapter) recyclerView.getAdapter();
            schedulesAdapter.laboratories = laboratories;
            // Both adapter fields are pointed at the new list before syncSelection runs, so the
            // selection is matched against the current data.
            schedulesAdapter.items = schedulesAdapter.laboratories;
            schedulesAdapter.syncSelection();
            schedulesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement LaboratoryListListener.
        laboratoryListListener = (LaboratoryListListener) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If nothing has been shown yet, each start asks the host to load laboratories.
        if (!contentShown) {
            laboratoryListListener.onRefreshRequested();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_laboratory_list, container, false);

        recyclerView = (ScrollableRecyclerView) layout.findViewById(R.id.laboratory_fragment_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the notifyDataSetChanged in updateList redraws rows without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), false));
        // The scroll listener keeps a reference to this fragment and reads the adapter through
        // adapterOf when the list end is reached.
        recyclerView.setUpScrolling(new LaboratoryScrollListener(this));
        updateList();

        return layout;
    }

    /**
     * Returns null until updateList has set an adapter; the cast requires LaboratoryAdapter to be
     * a LoadMoreAdapter.
     */
    public static ScrollableRecyclerView.LoadMoreAdapter adapterOf(LaboratoryListFragment self) {
        return (ScrollableRecyclerView.LoadMoreAdapter) self.recyclerView.getAdapter();
    }

}
