/*
 * Shows one hospital's name and description together with a doctor search list run by
 * DoctorListController. On attach it reads the hospital id from the arguments, resets the shared
 * specialist search in AppState to that hospital, and creates the controller. The start, view and
 * scroll callbacks then use that controller until detach. Content is held back until the hospital
 * exists in AppState and its image, if it has one, is loaded; image events for this hospital run
 * that check again. Back, search and load-error actions go to the host through
 * HospitalInfoListener.
 */
package app.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.format.LocaleDates;
import app.doctor.list.ui.DoctorListController;
import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.data.OrderState;
import app.chat.call.StoreAwareFragment;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.Hospital;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class HospitalInfoFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    public static final String TAG = HospitalInfoFragment.class.getName();

    public DoctorListController infoPresenter;
    public Toolbar toolbar;
    public HospitalInfoListener listener;
    public TextView nameView;
    public TextView descriptionView;
    public View searchButton;
    public String hospitalId;

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extraData) {
        switch (event) {
            case DOCTOR_LIST:
                // A new doctor list in the store is handed to the controller, which compares it
                // against its current filters.
                infoPresenter.resetFiltersIfChanged();
                break;
        }
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extraData) {
        if (event == AppState.StateEvent.HOSPITAL_IMAGE) {
            String hospitalId = extraData.getString("extra_id");
            // Image events for other hospitals are ignored, and a null id never matches.
            if (hospitalId != null && hospitalId.equals(this.hospitalId)) {
                refreshContent(NavigationAction.Screen.HOSPITAL);
            }
        }
        super.onStateChanged(event, extraData);
    }

    @Override
    public boolean canScroll() {
        return infoPresenter.canScrollUp();
    }

    @Override
    public void refresh() {
        ApiRequests requests = new ApiRequests(getContext());
        // Pull-to-refresh sends the same hospital-list request as HospitalListFragment, with no
        // Bundle.
        requests.sendRequest("/mobile/hospital/", (Bundle) null);
    }

    @Override
    public boolean shouldShowContent() {
        Hospital hospital = AppState.getInstance().getHospital(hospitalId);
        // Example: a hospital with hasImage false shows at once; with hasImage true it waits until
        // image is non-null; a hospital missing from AppState never shows.
        return hospital != null && (!hospital.hasImage() || hospital.image != null);
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.HOSPITAL;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments must be set before attaching; a missing key leaves hospitalId null, and the
        // later lookups then find no hospital.
        hospitalId = getArguments().getString("extra_hospital_id");
        super.onAttach(context);

        OrderState views = AppState.getInstance().views;
        DoctorListSearchInfo searchInfo = views.specialistSearch;
        String newHospitalId = hospitalId;
        // Reset the search filters for the hospital being shown
        searchInfo.invalidate();
        searchInfo.setCurrentHospitalId(newHospitalId);

        // The controller gets the same search info that was just reset, so it starts from this
        // hospital's filter.
        infoPresenter = new DoctorListController(context, views.specialistSearch);
        // The cast throws ClassCastException if the host does not implement HospitalInfoListener.
        this.listener = (HospitalInfoListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the controller dropped, canScroll, onStart and createContentView must not run again
        // until the next onAttach creates a new one.
        infoPresenter = null;
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list from the stored doctors only when content was already shown before
        // this start.
        if (contentShown) {
            infoPresenter.reloadDoctors();
        }

        // Runs on every start, after the optional reload above.
        infoPresenter.refreshDoctors(false, true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hospital_info, container, false);
        // The controller binds its own views inside the inflated layout before this fragment looks
        // up its fields.
        infoPresenter.initViews(rootView);

        toolbar = getActivity().findViewById(R.id.toolbar);
        // The back arrow icon depends on the brand tag; the click handling is the same either way.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_long);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }
        notifyCallAction(R.string.hospital_title);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        nameView = rootView.findViewById(R.id.hospital_info_title);
        descriptionView = rootView.findViewById(R.id.hospital_info_desc);
        searchButton = rootView.findViewById(R.id.hospital_item_search_button);
        searchButton.setOnClickListener(new SearchClickListener(this));

        // If the hospital is not in AppState, the text views keep their inflated defaults and the
        // host is asked to show a load error.
        Hospital hospital = AppState.getInstance().getHospital(hospitalId);
        if (hospital != null) {
            nameView.setText(hospital.name);
            descriptionView.setText(hospital.description);
        } else {
            listener.showLoadError();
        }

        return rootView;
    }

    public interface HospitalInfoListener {
        void onBackClick();
        void onSearchClick();
        void showLoadError();
    }
}
