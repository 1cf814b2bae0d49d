/*
 * Shows the user's favourite doctors in a store-aware fragment. Most list work goes to a
 * DoctorListController, built in onAttach from the shared favoritesSearch state. The host context
 * must implement FilterClickListener, which receives filter button clicks. Store events tell the
 * controller which doctor changed or when to reset filters. The shared views.confirmed flag
 * chooses between the list holder and an empty placeholder, and each start triggers a doctor
 * refresh.
 */
package app.ui.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.chat.call.StoreAwareFragment;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.list.ui.DoctorListController;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class FavoriteDoctorsFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG4 = FavoriteDoctorsFragment.class.getName();

    public View holderView;
    public View emptyView;
    public ImageButton filterButton;

    /**
     * Created in onAttach, so it exists before createContentView hands it the layout.
     */
    public DoctorListController presenter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_favorite_doctors, container, false);

        // The controller wires its own views inside the inflated layout before this fragment looks
        // up its own.
        presenter.initViews(layout);
        emptyView = layout.findViewById(R.id.favorite_empty);
        holderView = layout.findViewById(R.id.favorite_holder);
        filterButton = (ImageButton) layout.findViewById(R.id.favorite_filter_button);
        // For one brand tag the filter icon is replaced; other brands keep the layout's drawable.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
            filterButton.setImageDrawable(ContextCompat.getDrawable(filterButton.getContext(), R.drawable.udoctor_filter));
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterClickListener.onFilterClicked();
            }
        });
        // Sets the empty or holder visibility as soon as the views exist, before any store event
        // arrives.
        updateEmptyState();

        return layout;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {
        switch (event) {
            // Avatar and favourite events both carry the doctor id under "extra_id", and the
            // controller is told which doctor changed.
            case DOCTOR_AVATAR:
                String doctorId = bundle.getString("extra_id");
                presenter.notifyDoctorChanged(doctorId);
                break;
            case FAVORITE:
                doctorId = bundle.getString("extra_id");
                presenter.notifyDoctorChanged(doctorId);
                break;
            case TEMP_FAVORITES:
                updateEmptyState();
                break;
            // A new doctor list lets the controller reset its filters if they changed.
            case DOCTOR_LIST:
                presenter.resetFiltersIfChanged();
                break;
        }
    }

    @Override
    public boolean canScroll() {
        return presenter.canScrollUp();
    }

    @Override
    public void refresh() {
        presenter.refreshDoctors(true, true);
    }

    @Override
    public boolean shouldShowContent() {
        // Content is shown once views.confirmed holds any value, true or false; false then brings
        // up the empty view in updateEmptyState.
        return AppState.getInstance().views.confirmed != null;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.DOCTOR_LIST;
    }

    public final void updateEmptyState() {
        Boolean hasDoctors = AppState.getInstance().views.confirmed;
        // A null flag counts as not empty, so the list holder stays visible until the flag is
        // explicitly false.
        if (hasDoctors != null && !hasDoctors) {
            emptyView.setVisibility(View.VISIBLE);
            holderView.setVisibility(View.GONE);
        } else {
            holderView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new controller is made on each attach. The cast throws ClassCastException if the host
        // does not implement FilterClickListener.
        presenter = new DoctorListController(context, AppState.getInstance().views.favoritesSearch);
        filterClickListener = (FilterClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notifyCallAction(R.string.profile_fragment_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When content was shown before, the host's onDoctorsRefreshed runs first; the refresh
        // below runs on every start either way.
        if (contentShown) {
            presenter.host.onDoctorsRefreshed();
        }
        presenter.refreshDoctors(true, true);
    }

    /**
     * Set from the host context in onAttach and called by the filter button's click handler.
     */
    public FilterClickListener filterClickListener;

    public interface FilterClickListener {
        void onFilterClicked();
    }

    @Override
    public void onStateChanged(AppState.StateEvent stateEvent, Bundle extras) {
        // A favourites change makes the base class re-check the content for the doctor list
        // screen; handleStoreEvent separately updates the empty view for the same event.
        if (stateEvent == AppState.StateEvent.TEMP_FAVORITES) {
            refreshContent(NavigationAction.Screen.DOCTOR_LIST);
        }
        super.onStateChanged(stateEvent, extras);
    }
}
