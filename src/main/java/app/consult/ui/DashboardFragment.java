/*
 * Builds the main dashboard screen: fast consult buttons with prices, a list of initiated
 * requests, horizontal filter and concierge lists, a reserve view and an app bar.
 * shouldShowContent reports whether the brand's program data is already in the shared AppState
 * singleton. createContentView binds the views and fills them through the update methods, and
 * handleStoreEvent later reruns only the updates that match each store event. The presenter and
 * the host listener are created in onAttach and set to null in onDetach, so every click and
 * refresh path depends on the fragment being attached. onStart refreshes doctors and the dashboard
 * each time the fragment starts.
 */
package app.consult.ui;

import static app.format.LocaleDates.Brand.*;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import app.chat.call.StoreAwareFragment;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.list.ui.DoctorListCallback;
import app.doctor.list.ui.DoctorListController;
import app.doctor.list.ui.OnActionListener;
import app.format.LocaleDates.Brand;
import app.format.MegatonStatus;
import app.util.AgeFormatter;
import app.ui.adapter.AdditionalFilterAdapter;
import app.ui.adapter.ConciergeAdapter;
import app.ui.adapter.RequestHistoryAdapter;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

/**
 * Fast consult start screen
 * Main fragment with doctor list, special offer etc.
 */
public class DashboardFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG = DashboardFragment.class.getName();

    /**
     * Created in onAttach from the shared generalSearch view state and set to null in onDetach.
     * updateFilters hands it the profession adapter, and updateHistory scrolls its recyclerView.
     */
    public DoctorListController presenter;
    /**
     * The host activity, cast in onAttach. Attaching to a context that does not implement
     * DashboardFragmentListener throws, so this is non-null whenever the fragment is attached.
     */
    public DashboardFragmentListener listener;
    public Toolbar toolbar;

    /** Label with pediatrician info */
    public TextView pediatricianInfo;

    /** price of pediatrician consults */
    public TextView pediatricianPrice;
    /** price of therapist consults */
    public TextView therapistPrice;

    /** consult with pediatrician button */
    public Button pediatricianButton;
    /** consult with therapist button */
    public Button therapistButton;

    /** placeholder for the reserve view */
    public ViewGroup reserFvViewHolder;

    /**
     * Scroll content after this view and disable pull to refresh
     */
    public AppBarLayout appBarLayout;
    /**
     * Written by AppBarOffsetListener on every offset change and read by canScroll. It starts true
     * until the first offset is reported.
     */
    public boolean appBarExpanded = true;

    ///////////////        USER DASHBOARD       //////////////////////////////////

    /** actual history of requests (only initiated) */
    public RecyclerView initedConsultsList;
    public TextView historyTitle;
    public RecyclerView conciergeList;

    public RecyclerView additionalFiltersList;

    public ImageButton searchButton;

    @Override
    public boolean shouldShowContent() {
        boolean result = false;

        // Tags are tested in order and the first match decides. Each listed tag needs its own
        // program field in AppState to be non-null, and one of them also needs userStatus to be
        // something other than UNDEFINED. Brands that match none of the tags always get true.
        if (Brand.hasTag(BEELINE)) {
            result = AppState.getInstance().beelineProgram !=null;
        } else if (Brand.hasTag(TELEDOC)) {
            result = AppState.getInstance().subscriptionProgram != null && AppState.getInstance().userStatus != MegatonStatus.UNDEFINED;
        } else if (Brand.hasTag(ROSTELECOM)) {
            result = AppState.getInstance().rostelecomProgram != null;
        } else if (Brand.hasTag(ONLINEDOCTOR) || Brand.hasTag(PEDIATR247)) {
            result = AppState.getInstance().programs != null;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        // This is the same screen value that onStateChanged passes to refreshContent when hidden
        // content has to be rebuilt.
        return NavigationAction.Screen.DASHBOARD;
    }

    @Override
    public View createContentView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        // The presenter binds its own views from this layout. It exists here only because onAttach
        // runs before any view is created.
        presenter.initViews(contentView);

        this.pediatricianInfo = contentView.findViewById(R.id.pediatrician_info);
        pediatricianButton = contentView.findViewById(R.id.fast_consult_pediatrician_button);
        therapistButton = contentView.findViewById(R.id.fast_consult_therapist_button);
        historyTitle = contentView.findViewById(R.id.dashboard_inited_consults_title);
        initedConsultsList = contentView.findViewById(R.id.dashboard_inited_consults_list);
        // A vertical list of initiated requests. Its adapter is created later, on the first
        // updateHistory call.
        initedConsultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        additionalFiltersList = contentView.findViewById(R.id.dashboard_recycler_view_additional_filters);

        // The filter chips scroll horizontally. The list is hidden unless one brand tag is set,
        // but updateFilters still fills it for every brand.
        additionalFiltersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        if (!Brand.hasTag(Brand.ROSTELECOM)) {
            additionalFiltersList.setVisibility(View.GONE);
        }

        conciergeList = contentView.findViewById(R.id.medconcierge_list);
        // Fixed size lets RecyclerView skip relaying out the list itself when its contents change.
        // This holds only while item changes never alter the list's own size.
        conciergeList.setHasFixedSize(true);
        conciergeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        searchButton = contentView.findViewById(R.id.dashboard_search_button);
        if (Brand.hasTag(UDOCTOR)) {
            searchButton.setImageDrawable(ContextCompat.getDrawable(searchButton.getContext(),
                    R.drawable.udoctor_filter));
        }
        // The search button opens the filter screen in its dashboard mode through
        // SearchClickListener.
        searchButton.setOnClickListener(new SearchClickListener(this));

        // With change animations off, rows refreshed in place (for example by
        // refreshItemsForDoctor on avatar events) are redrawn without a cross-fade. The instanceof
        // check skips a null animator or one of another type.
        RecyclerView.ItemAnimator animator = initedConsultsList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        pediatricianPrice = contentView.findViewById(R.id.fast_consult_pediatrician_price);
        therapistPrice = contentView.findViewById(R.id.fast_consult_therapist_price);

        // Two brand tags hide both price labels. The update methods below still set their text.
        if (Brand.hasTag(ROSTELECOM) || Brand.hasTag(MF)) {
            pediatricianPrice.setVisibility(View.GONE);
            therapistPrice.setVisibility(View.GONE);
        }

        // placeholder for the reserve view
        reserFvViewHolder = contentView.findViewById(R.id.dashboard_reserve_view_holder);
        appBarLayout = contentView.findViewById(R.id.dashboard_app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        // The host activity is cast to OnActionListener, so a host that does not implement it
        // fails here with ClassCastException. The same call runs again on TEMP_RESERVE events.
        AgeFormatter.updateReserveView(getContext(), reserFvViewHolder, (OnActionListener) getActivity());

        pediatricianButton.setOnClickListener(pediatricianClickListener);
        therapistButton.setOnClickListener(therapistClickListener);

        // set related state
        updatePediatricPrice();
        // The updates read the current AppState, so a recreated view shows stored values at once.
        // updateConsultButtons runs after the price updates, so its visibility choice for
        // pediatricianPrice is the final one.
        updateTherapistPrice();
        updateConcierge();
        updateConsultButtons();
        updateFilters();
        updateHistory();

        // One brand tag hides the whole therapist block after all updates have run, even though
        // the therapist price has already been formatted.
        if (Brand.hasTag(PEDIATR247)) {
            contentView.findViewById(R.id.fast_consult_therapist_holder).setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * The click handlers are fields, so each recreated view reuses the same instances. They call
     * the host listener, which is null once the fragment is detached.
     */
    public final View.OnClickListener pediatricianClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // launch consult
            listener.openPediatricianConsult();
        }
    };

    public final View.OnClickListener therapistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // launch consult
            listener.openTherapistConsult();
        }
    };

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle args) {
        // Each event reruns only the matching updates, and events not listed here are ignored.
        // Example: PEDIATR_PRICE reformats the pediatrician price and then re-evaluates the button
        // texts, which also read that price.
        switch (event) {
            case DOCTOR_AVATAR: {
                // extra_id carries the changed doctor's id. Both the presenter's doctor list and
                // any history rows for that doctor are refreshed. The null checks cover events
                // that arrive before the list or its adapter exists.
                String id = args.getString("extra_id");

                presenter.notifyDoctorChanged(id);

                if (initedConsultsList != null && initedConsultsList.getAdapter() != null) {
                    ((RequestHistoryAdapter) initedConsultsList.getAdapter()).refreshItemsForDoctor(id);
                }
                break;
            }
            case FULL_DOCTOR_INFO: {
                String id = args.getString("extra_id");

                presenter.notifyDoctorChanged(id);
                break;
            }
            case SHORT_REQUEST_LIST: {
                updateHistory();
                break;
            }
            case DOCTOR_LIST:
                // DOCTOR_LIST only asks the presenter to reset its filters when they have changed.
                presenter.resetFiltersIfChanged();
                break;
            case DOCTOR_FILTERS:
                updateFilters();
                break;
            case PEDIATR_PRICE:
                updatePediatricPrice();
                updateConsultButtons();
                break;
            case THERAPIST_PRICE:
                updateTherapistPrice();
                updateConsultButtons();
                break;
            case PROGRAM:
                updateConcierge();
                updateConsultButtons();
                break;
            case TEMP_RESERVE:
                // update reserve fv view
                AgeFormatter.updateReserveView(getContext(), reserFvViewHolder, (OnActionListener) getActivity());
                break;
        }
    }

    /**
     * Concierge item callbacks go to a ConciergeFragmentListener bound to this fragment.
     * updateConcierge attaches it to the adapter when that adapter is first created.
     */
    public final ConciergeAdapter.ConciergeListener conciergeListener = new ConciergeFragmentListener(this);

    @Override
    public boolean canScroll() {
        // prevent interference with swipe to refresh
        return contentShown && appBarExpanded;
    }

    @Override
    public void refresh() {
        // Both refresh flags are true here, whereas onStart passes legalAccepted as the first
        // flag.
        presenter.refreshDoctors(true, true);
        listener.refreshDashboard();
    }

    public final void updatePediatricPrice() {
        // The button is null until createContentView runs, so price events that arrive earlier are
        // skipped. pediatricianPrice is bound in the same pass as the button.
        if (pediatricianButton != null) {
            // The price is read from pediatricianPrice; for MELTETRA it must parse as a long or
            // Long.parseLong throws.
            String price = AppState.getInstance().pediatricianPrice;
            if (price != null) {
                if (Brand.hasTag(MELTETRA)) {
                    long count = Long.parseLong(price);
                    // Example: "0" stays "0", "-5" stays "-5", and "1500" becomes "6900" when this
                    // brand tag is set.
                    price = count > 0 ? "6900" : price;
                }
                // set doctor price from state
                pediatricianPrice.setText(formatPrice(price));
            }
        }
    }

    public final void updateTherapistPrice() {
        if (therapistButton != null) {
            // Reads therapistPrice as the price, with the same MELTETRA rule: a positive number
            // becomes "6900", so it must be numeric.
            String price = AppState.getInstance().therapistPrice;
            // A null price leaves the label's current text unchanged.
            if (price != null) {
                if (Brand.hasTag(MELTETRA)) {
                    long count = Long.parseLong(price);
                    price = count > 0 ? "6900" : price;
                }
                // set doctor price from state
                therapistPrice.setText(formatPrice(price));
                therapistPrice.requestLayout();
            }
        }
    }

    /**
     * Builds the price label text, a space, then the amount, a space and the short currency name,
     * and styles only the amount and currency part. Example: for "6900" the span starts right
     * after the label and its space, and ends 6900's four digits plus the space and currency text
     * later.
     */
    public final SpannableString formatPrice(String price) {
        String value = getString(R.string.price);
        String sumText = price + " " + getString(R.string.roubles_short);
        String spaceText = value + " " + sumText;
        SpannableString priceText = new SpannableString(spaceText);

        int start = spaceText.indexOf(sumText);
        int end = start + sumText.length();

        // The font asset is loaded on every call and needs an attached activity, because
        // getActivity is dereferenced.
        final Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        // The anonymous span enlarges the text by 10% and also sets the typeface and the price
        // color each time it is drawn. It reads getContext at draw time, not when the span is
        // built.
        priceText.setSpan(new RelativeSizeSpan(1.1f) {
            @Override
            public void updateDrawState( TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(roboto);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.price_text));
            }
        }, start, end, 0);

        return priceText;
    }

    /**
     * Update history list from the stored requests
     */
    public final void updateHistory() {
        // shortRequests is iterated without a null check, so it must be non-null. Only items whose
        // status equals "initiated" are kept, and an item with a null status throws.
        List<ShortRequestInfo> allRequests = AppState.getInstance().shortRequests;
        List<ShortRequestInfo> subSet =
                new ArrayList<>();

        for (ShortRequestInfo item : allRequests) {
            if (item.status.equals("initiated")) {
                subSet.add(item);
            }
        }

        // Only the title is hidden when no initiated requests remain; the list stays visible with
        // zero rows.
        if (subSet.isEmpty()) {
            historyTitle.setVisibility(View.GONE);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
        }


        if (initedConsultsList.getAdapter() != null) {
            // just refresh content without any animations
            RequestHistoryAdapter adapter = ((RequestHistoryAdapter) initedConsultsList.getAdapter());
            // Example: with 2 old rows and 3 new ones, the presenter's list scrolls to position 0.
            // With 3 old rows and 3 new ones, there is no scroll.
            int oldSize = adapter.getItemCount();

            // The adapter's list is refilled in place rather than the adapter being replaced.
            // notifyDataSetChanged then rebinds every row.
            adapter.requests.clear();
            adapter.requests.addAll(subSet);
            adapter.notifyDataSetChanged();

            if (subSet.size() > oldSize) {
                presenter.recyclerView.scrollToPosition(0);
            }
        } else {
            // init adapter
            initedConsultsList
                    .setAdapter(new RequestHistoryAdapter(R.layout.list_item_history_dashboard,
                    getContext(), subSet, new RequestHistoryAdapter.RequestClickListener() {
                @Override
                public void onRequestClick(ShortRequestInfo request) {
                    // A tap hands the chosen request to the host, which is null after detach.
                    listener.openRequest(request);
                }
            }));
        }
    }

    public final void updateFilters() {
        // doctorFilters must be non-null. Its additional list is passed to the adapter as it is.
        List<Filters.Additional> allProfessions =
                AppState.getInstance().doctorFilters.additional;

        // The first call builds the adapter, wires chip selections to the presenter through
        // DoctorListCallback, and stores the adapter on the presenter as professionAdapter. Later
        // calls swap in the new items and redraw all rows.
        if (additionalFiltersList.getAdapter() == null) {
            // create first time
            AdditionalFilterAdapter adapter = new AdditionalFilterAdapter(allProfessions);
            additionalFiltersList.setAdapter(adapter);

            presenter.professionAdapter = adapter;
            adapter.selectionListener = new DoctorListCallback(presenter);

        } else {
            // update items
            AdditionalFilterAdapter adapter = (AdditionalFilterAdapter) additionalFiltersList.getAdapter();

            adapter.items = allProfessions;
            adapter.notifyDataSetChanged();
        }
    }

    public final void updateConcierge() {
        // The adapter is created once per view and then kept; later calls only change the list's
        // visibility.
        if (conciergeList.getAdapter() == null) {
            final ConciergeAdapter adapter = new ConciergeAdapter();
            adapter.listener = conciergeListener;

            conciergeList.setAdapter(adapter);
        }

        boolean hasMedConcierge = false;
        List<Program> programs = AppState.getInstance().programs;
        // The list is shown if any program has an active codeword whose product_concierge is 1.
        // The labelled break leaves both loops at the first match. A null programs list, or no
        // match, hides it. Each program's codewords must be non-null.
        if (programs != null) {
            programLoop:
            for (Program program : programs) {
                if (!program.codewords.isEmpty()) {
                    for (Program.Codeword codeword : program.codewords) {
                        if (codeword.isActive && 1 == codeword.product_concierge) {
                            hasMedConcierge = true;
                            break programLoop;
                        }
                    }
                }
            }
        }

        if (hasMedConcierge) {
            conciergeList.setVisibility(View.VISIBLE);
        } else {
            conciergeList.setVisibility(View.GONE);
        }
    }

    public final void updateConsultButtons() {
        // Only MELTETRA changes the buttons, and only for a logged-in user; otherwise the current
        // texts stay as they are.
        if (Brand.hasTag(Brand.MELTETRA)) {
            if (!AppState.getInstance().logged)
                return;

            // The scan looks for an active codeword with the expected product code. The labelled
            // break exits both loops at the first match.
            boolean hasActiveProgram = false;

            List<Program> programs = AppState.getInstance().programs;
            if (programs != null) {
                programLoop:
                for (Program program : programs) {
                    if (!program.codewords.isEmpty()) {
                        for (Program.Codeword code : program.codewords) {
                            if (code.isActive && "MOBIDOCTOR".equals(code.productCode)) {
                                hasActiveProgram = true;
                                break programLoop;
                            }
                        }
                    }
                }
            }
            // selectedDoctor holds the pediatrician price string. Example: an active program with
            // "1500" gives the upgrade texts and hides the price; "0" or null gives the standard
            // texts and shows the price.
            String selectedDoctor = AppState.getInstance().pediatricianPrice;
            // The upgrade texts need both an active program and a positive pediatricianPrice; a
            // non-numeric value throws here.
            if (hasActiveProgram && selectedDoctor != null && Long.parseLong(selectedDoctor) > 0) {
                pediatricianButton.setText(R.string.fast_consult_upgrade_button);
                pediatricianInfo.setText(R.string.pediatr_on_duty_upgrade_text);
                pediatricianPrice.setVisibility(View.GONE);
            } else {
                pediatricianButton.setText(R.string.fast_consult_button);
                pediatricianInfo.setText(R.string.pediatr_on_duty_text);
                pediatricianPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //                             Lifecycle                                     //
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new controller is built on each attach from the shared generalSearch state.
        presenter = new DoctorListController(context, AppState.getInstance().views.generalSearch);

        if (context instanceof DashboardFragmentListener) {
            listener = (DashboardFragmentListener) context;
        } else {
            throw new RuntimeException(context + " must implement DashboardFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the activity, not to this layout. The menu inflated here is
        // cleared in onDestroyView, so items do not pile up when the view is recreated.
        toolbar = getActivity().findViewById(R.id.toolbar);
        notifyCallAction(R.string.app_name);

        toolbar.inflateMenu(R.menu.menu_user_dashboard);

        // The promo item is hidden for four brand tags. For other brands it is visible only when
        // logged in. This is decided once per view creation, so a later login does not show it
        // until the view is rebuilt.
        if (Brand.hasTag(TELEDOC) || Brand.hasTag(MF)
                || Brand.hasTag(ROSTELECOM) || Brand.hasTag(MELTETRA)) {
            toolbar.getMenu().findItem(R.id.menu_user_promo).setVisible(false);
        } else {
            if (AppState.getInstance().logged) {
                toolbar.getMenu().findItem(R.id.menu_user_promo).setVisible(true);
            } else {
                toolbar.getMenu().findItem(R.id.menu_user_promo).setVisible(false);
            }
        }

        toolbar.setOnMenuItemClickListener(new DashboardMenuListener(this));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbar.getMenu().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, any click or refresh that reaches listener or presenter would hit null, so
        // those callbacks must only fire while attached.
        listener = null;
        presenter = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // legalAccepted becomes the first refresh flag and is then cleared. It therefore affects
        // only the first onStart after it was set.
        presenter.refreshDoctors(AppState.getInstance().legalAccepted, true);
        listener.refreshDashboard();

        // reset legal accepted flag
        AppState.getInstance().setLegalAccepted(false);
    }

    @Override
    public void onStateChanged(AppState.StateEvent state, Bundle extras) {

        // Each condition pairs a brand tag with the event that fills the data shouldShowContent
        // waits for. Content that is still hidden is rebuilt for the dashboard screen, while
        // content already shown is left alone. super runs last in every case.
        if ((Brand.hasTag(BEELINE) || Brand.hasTag(TELEDOC)) && state == AppState.StateEvent.SUBSCRIPTION) {
            if (!contentShown) {
                refreshContent(NavigationAction.Screen.DASHBOARD);
            }
        }

        if (Brand.hasTag(TELEDOC) && state == AppState.StateEvent.IS_MEGATON) {
            if (!contentShown) {
                refreshContent(NavigationAction.Screen.DASHBOARD);
            }
        }

        if (Brand.hasTag(ROSTELECOM) && state == AppState.StateEvent.ROSTELECOM_PROGRAM) {
            if (!contentShown) {
                refreshContent(NavigationAction.Screen.DASHBOARD);
            }
        }

        super.onStateChanged(state, extras);
    }

    /**
     * The contract the host activity must implement; onAttach enforces it. openRequest receives
     * the tapped initiated request.
     */
    public interface DashboardFragmentListener {

        void openSupport();

        void openPromo();

        void openTherapistConsult();

        void openPediatricianConsult();

        void openRequest(ShortRequestInfo request);

        void refreshDashboard();
    }
}
