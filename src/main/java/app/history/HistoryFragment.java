/*
 * Shows the user's consultation requests from AppState, split into tabs by request status, and
 * reacts to store events by rebuilding the list or redrawing single rows. A TabLayout is inflated
 * into the activity's app bar when the content view is built, and removed again in onDestroyView.
 * Tabs exist only for categories that currently have requests. updateList is the one path that
 * rebuilds the tabs and feeds the RecyclerView adapter; it runs on creation, on request-list
 * events and on tab changes through HistoryTabListener. Clicks and refreshes go to the host
 * activity through HistoryListener.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.adapter.RequestHistoryAdapter;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class HistoryFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG =
            HistoryFragment.class.getName();

    public RecyclerView historyList;
    public View listHolder;
    public HistoryListener listener;
    public ScrollView emptyView;
    public Button openDoctorListButton;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    /**
     * Last snapshot of AppState.shortRequests; updateList compares against it so tabs are rebuilt
     * only when the request list actually changed.
     */
    public List<ShortRequestInfo> requests;

    /**
     * Used by the button on the empty view, so it only fires when there are no requests.
     */
    public final View.OnClickListener openDoctorListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onOpenDoctorList();
        }
    };

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extraData) {
        switch (event) {
            case SHORT_REQUEST_LIST:
            case SHORT_REQUEST:
                updateList();
                break;
            case DOCTOR_AVATAR:
            case FULL_DOCTOR_INFO:
                // For these events, extra_id holds a doctor id; for UNREAD_SHORT below it holds a
                // request id.
                String doctorId = extraData.getString("extra_id");
                // Avatar and doctor-info changes only redraw the rows of that doctor, and only
                // once an adapter exists.
                if (historyList != null && historyList.getAdapter() != null) {
                    ((RequestHistoryAdapter) historyList.getAdapter()).refreshItemsForDoctor(doctorId);
                }
                break;
            case UNREAD_SHORT:
                String requestId = extraData.getString("extra_id");
                if (historyList != null && historyList.getAdapter() != null) {
                    RequestHistoryAdapter historyAdapter = ((RequestHistoryAdapter) historyList.getAdapter());
                    // Every matching row is redrawn, so duplicate entries for one request are all
                    // notified; null requests or ids are skipped.
                    for (int i = 0; i < historyAdapter.requests.size(); i++) {
                        ShortRequestInfo request = historyAdapter.requests.get(i);
                        if (request != null && request.id != null && request.id.equals(requestId)) {
                            historyAdapter.notifyItemChanged(i);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean canScroll() {
        // True only while the empty view is showing and scrolled away from its top; it is always
        // false while the list is shown.
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE && emptyView.getScrollY() > 0;
    }

    @Override
    public void refresh() {

        // The host decides how to reload; new data comes back to this fragment as store events.
        listener.onRefresh();
    }

    @Override
    public boolean shouldShowContent() {
        // Content is held back while any request with a doctor id lacks that doctor's image in
        // AppState; requests without a doctor id never block, and an empty list returns true.
        for (ShortRequestInfo request : AppState.getInstance().shortRequests) {
            if (request.doctorId != null && AppState.getInstance().getImage(request.doctorId) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.HISTORY;
    }

    /**
     * Example: with one initiated and one serving request, the UPCOMING and CURRENT tabs are
     * built; with UPCOMING selected, only the initiated request reaches the adapter.
     */
    public final void updateList() {
        List<ShortRequestInfo> list = new ArrayList<>(AppState.getInstance().shortRequests);

        if (!list.equals(requests)) {
            // Assigned before the tabs change, so an updateList call triggered by a tab selection
            // callback during addTab sees an equal list and skips this rebuild.
            requests = list;

            tabLayout.removeAllTabs();
            List<ShortRequestInfo> requests = new ArrayList<>(AppState.getInstance().shortRequests);

            // Tabs follow the enum order and are added only for categories with at least one
            // matching request.
            for (ConsultationTab tab : ConsultationTab.values()) {
                if (!tab.filter(requests).isEmpty()) {
                    TabLayout.Tab layoutTab = tabLayout.newTab();
                    layoutTab.setTag(tab);
                    layoutTab.setText(getString(tab.titleRes));

                    tabLayout.addTab(layoutTab);
                }
            }
        }

        // An empty store list shows only the empty view and hides both the tabs and the list.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            listHolder.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            listHolder.setVisibility(View.VISIBLE);

            List<ShortRequestInfo> filtered = null;
            // With no selected tab, the position is -1 and getTabAt returns null; filtered then
            // stays null and the adapter keeps its old rows.
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab != null && tab.getTag() != null) {
                filtered = ConsultationTab.filterByTab((ConsultationTab) tab.getTag(), list);
            }

            if (filtered == null) {
                return;
            }

            // An existing adapter is reused by replacing its list in place and redrawing all rows;
            // otherwise a new adapter is created whose clicks go to the host's onRequestSelected.
            if (historyList.getAdapter() != null) {
                RequestHistoryAdapter adapter = (RequestHistoryAdapter) historyList.getAdapter();
                adapter.requests.clear();
                adapter.requests.addAll(filtered);
                adapter.notifyDataSetChanged();
            } else {
                historyList.setAdapter(new RequestHistoryAdapter(R.layout.list_item_history, getContext(), filtered, new RequestHistoryAdapter.RequestClickListener() {
                    @Override
                    public void onRequestClick(ShortRequestInfo request) {
                        listener.onRequestSelected(request);
                    }
                }));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check that the host implements the listener interface
        // and throw an exception if not
        if (context instanceof HistoryListener) {
            this.listener = (HistoryListener)context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnHistoryFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the activity, and inflateMenu adds items to its menu, so
        // onDestroyView clears the menu to keep items from piling up when the view is recreated.
        toolbar = getActivity().findViewById(R.id.toolbar);
        notifyCallAction(R.string.doctor_list_consultations_title);

        toolbar.inflateMenu(R.menu.menu_user);
        toolbar.setOnMenuItemClickListener(new HistoryToolbarListener(this));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (toolbar != null) {
            toolbar.getMenu().clear();
        }
        // The tab strip was added to the activity's app bar, outside this fragment's view, so it
        // must be removed explicitly or it stays visible on later screens.
        if (tabLayout != null) {
            Activity activity = getActivity();
            if (activity != null) {
                AppBarLayout toolbarLayout = activity.findViewById(R.id.toolbar_layout);
                toolbarLayout.removeView(tabLayout);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks the host to refresh, so the list is reloaded whenever the screen becomes
        // visible again.
        listener.onRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // Инициализация view
        Activity activity = getActivity();
        if (activity != null) {
            AppBarLayout toolbarLayout = activity.findViewById(R.id.toolbar_layout);
            // Inflated with the app bar as layout parent but attached manually, so onDestroyView
            // can remove this exact view later.
            tabLayout = (TabLayout) LayoutInflater.from(activity).inflate(R.layout.view_history_tab_layout, toolbarLayout, false);
            toolbarLayout.addView(tabLayout);
        }

        historyList = (RecyclerView)rootView.findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        listHolder = rootView.findViewById(R.id.history_list_holder);

        // Change animations are turned off so that notifyItemChanged calls from store events
        // redraw rows in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = historyList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        tabLayout.addOnTabSelectedListener(new HistoryTabListener(this));

        emptyView = rootView.findViewById(R.id.history_empty);
        openDoctorListButton = (Button) rootView.findViewById(R.id.history_open_doctor_list_button);
        openDoctorListButton.setOnClickListener(openDoctorListClickListener);

        // Runs only after every view field used by updateList has been assigned above.
        updateList();
        return rootView;
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extraData) {
        // A new avatar may supply the last image that shouldShowContent waits for, so the content
        // check runs again before the base class handles the event.
        if (event == AppState.StateEvent.DOCTOR_AVATAR) {
            refreshContent(NavigationAction.Screen.HISTORY);
        }
        super.onStateChanged(event, extraData);
    }

    public interface HistoryListener {
        void onOpenDoctorList();
        void onRequestSelected(ShortRequestInfo requestInfo);
        void onRefresh();
        void openSupport();
    }

    /**
     * Sorts requests into tabs by status. A solved request goes to CURRENT when solvedType is
     * blank and to SOLVED otherwise, so each request lands in at most one tab; statuses not
     * handled in filter match no tab.
     */
    public enum ConsultationTab {
        UPCOMING("upcoming", R.string.consultation_upcoming, new String[]{
                "initiated",
        }),

        // В тчение
        CURRENT("current", R.string.consultation_current, new String[]{
                "serving",
                "solved"
        }),

        SOLVED("solved", R.string.consultation_solved, new String[]{
                "solved",
                "canceled_by_doctor",
                "canceled_by_user"
        });

        /**
         * String resource used as the tab's title.
         */
        public int titleRes;

        ConsultationTab(String s, int titleRes, String[] values) {
            this.titleRes = titleRes;
            Arrays.asList(values);
        }

        public static List<ShortRequestInfo> filterByTab(ConsultationTab tab, List<ShortRequestInfo> requests) {
            return tab.filter(requests);
        }

        /**
         * Example: status solved with solvedType blank passes CURRENT only; with any other
         * solvedType, including null, it passes SOLVED only. Order is kept and a new list is
         * returned.
         */
        public final List<ShortRequestInfo> filter(List<ShortRequestInfo> requests) {
            List<ShortRequestInfo> filtered = new ArrayList<>();

            for (ShortRequestInfo request : requests) {
                // Calling equals on the constant makes a null status simply not match.
                if (UPCOMING == this && "initiated".equals(request.status)) {
                    filtered.add(request);

                } else if (CURRENT == this) {
                    if ("serving".equals(request.status)) {
                        filtered.add(request);
                        continue;
                    }
                    if ("solved".equals(request.status)
                            && "blank".equals(request.solvedType)) {
                        filtered.add(request);
                        continue;
                    }

                } else if (SOLVED == this) {
                    if ("canceled_by_doctor".equals(request.status)
                            || "canceled_by_user".equals(request.status)) {
                        filtered.add(request);
                        continue;
                    }
                    if ("solved".equals(request.status)
                            && !"blank".equals(request.solvedType)) {
                        filtered.add(request);
                        continue;
                    }
                }
            }

            return filtered;
        }
    }
}
