/*
 * Shows the doctor list inside the host activity and hands loading, filtering and scrolling to a
 * DoctorListController, which is created on attach and dropped on detach. Store events drive
 * updates: a doctor-list event resets filters if they changed, avatar and favorite events refresh
 * one doctor by id, and a temporary-reserve event rebuilds the reserve block. The toolbar belongs
 * to the activity, so the fragment sets its title, inflates a filter menu into it and clears that
 * menu when its view is destroyed. onStart and pull-to-refresh both ask the controller to reload,
 * with different flags.
 */
package app.consult.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.util.AgeFormatter;

import app.chat.call.StoreAwareFragment;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.list.ui.DoctorListController;
import app.doctor.list.ui.OnActionListener;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class DoctorListFragment extends StoreAwareFragment implements
        ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG = DoctorListFragment.class.getName();

    public ViewGroup listLayout;
    public Toolbar toolbar;
    public DoctorListController presenter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_doctor_list, container, false);

        // The controller must already exist here; onAttach creates it, and the fragment lifecycle
        // runs onAttach before any view creation.
        presenter.initViews(contentView);

        // The host activity must implement OnActionListener, or the cast in the call below throws
        // ClassCastException.
        listLayout = (ViewGroup) contentView.findViewById(R.id.doctor_list_layout);
        // The same call runs again on store event TEMP_RESERVE, so the list layout is rebuilt with
        // the activity as action listener.
        AgeFormatter.updateReserveView(this.getContext(), listLayout, (OnActionListener) this.getActivity());

        updateToolbar();

        // Toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // inflateMenu adds items to whatever menu the toolbar already holds, so onDestroyView
        // clears it; without that, each new view would add the filter items again.
        toolbar.inflateMenu(R.menu.menu_doctor);
        toolbar.setOnMenuItemClickListener(new FilterMenuListener(this));

        return contentView;
    }

    public final void updateToolbar() {
        // The toolbar is looked up in the activity's layout, not the fragment's, so it can be
        // found before this fragment's view exists.
        toolbar = (Toolbar) this.getActivity().findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.doctor_list_toolbar_title);
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent type, Bundle args) {
        // Events other than the four handled here are ignored. FAVORITE and DOCTOR_AVATAR both
        // expect the changed doctor's id under extra_id in args.
        if (type != AppState.StateEvent.DOCTOR_LIST) {
            if (type != AppState.StateEvent.DOCTOR_AVATAR) {
                if (type == AppState.StateEvent.FAVORITE) {
                    String doctorId = args.getString("extra_id");
                    presenter.notifyDoctorChanged(doctorId);
                } else if (type == AppState.StateEvent.TEMP_RESERVE) {
                    AgeFormatter.updateReserveView(this.getContext(), listLayout, (OnActionListener) this.getActivity());
                }
            } else {
                String initialiserId = args.getString("extra_id");
                presenter.notifyDoctorChanged(initialiserId);
            }
        } else {
            presenter.resetFiltersIfChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The controller is bound to the shared online-search view state in AppState and is usable
        // only until onDetach sets it to null.
        presenter = new DoctorListController(context, AppState.getInstance().views.onlineSearch);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateToolbar();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        toolbar.getMenu().clear();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.DOCTOR_LIST;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If content is already shown, the host callback runs before the reload is requested.
        if (contentShown) {
            presenter.host.onDoctorsRefreshed();
        }
        presenter.refreshDoctors(false, true);
    }

    @Override
    public boolean canScroll() {
        return presenter.canScrollUp();
    }

    @Override
    public void refresh() {
        // Pull-to-refresh makes the same call as onStart, but with the first flag set to true.
        presenter.refreshDoctors(true, true);
    }
}
