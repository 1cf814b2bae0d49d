/*
 * Shows a doctor's current and previous work places as two lists, each under a heading that is
 * hidden when its list is empty. showWorkPlaces reads the doctor from AppState by the id in the
 * arguments and builds fresh adapters for both lists. It runs when the view is created and again
 * on every FULL_DOCTOR_INFO event while the fragment is attached. When AppState has no such
 * doctor, notifyParent is called instead.
 */
package app.doctor.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.doctor.data.AppState.StateListener;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.WorkPlace;
import ru.valvator.meltetra.R;

public class DoctorWorkPlaceFragment extends DoctorBaseFragment implements StateListener {

    public NestedScrollView scrollView;
    public TextView titleMain;
    public RecyclerView listMain;
    public TextView titleSecond;
    public RecyclerView listSecond;
    public String doctorId;

    public static DoctorWorkPlaceFragment newInstance(String doctorId) {
        Bundle args = ViewUtils.bundleOf("extra_doctor_id", doctorId);
        DoctorWorkPlaceFragment fragment = new DoctorWorkPlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStateChanged(StateEvent event, Bundle extras) {
        // Events are not filtered by doctor id; any full-doctor update rebuilds both lists from
        // this fragment's own doctor.
        if (event == StateEvent.FULL_DOCTOR_INFO) {
            showWorkPlaces();
        }
    }

    @Override
    public void onProfileChanged() {
        // Returns to the top when another profile is shown, and does nothing before the view
        // exists.
        if (scrollView != null) {
            scrollView.setScrollY(0);
        }
    }

    public final void showWorkPlaces() {
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        if (doctor != null) {
            // works and both of its lists must be non-null; an empty list is allowed and only
            // hides its heading.
            FullDoctor.WorkPlaces workPlaces = doctor.works;
            List<WorkPlace> prev = workPlaces.prev;
            List<WorkPlace> current = workPlaces.current;

            // Current places use the red-dot item layout and previous ones the blue-dot layout;
            // each call replaces the adapters rather than updating them.
            listMain.setAdapter(new WorkPlaceAdapter(current, R.layout.list_item_doctor_profile_list_red_dot));
            if (current.isEmpty()) {
                titleMain.setVisibility(View.GONE);
            } else {
                titleMain.setVisibility(View.VISIBLE);
            }
            // Exactly one place selects the singular string. Three places give the plural form,
            // and zero places set the plural form on a hidden heading.
            if (current.size() == 1) {
                titleMain.setText(R.string.doctor_profile_workplace_main_single);
            } else {
                titleMain.setText(R.string.doctor_profile_workplace_main);
            }

            // The second heading keeps its inflated text; only its visibility follows the list.
            listSecond.setAdapter(new WorkPlaceAdapter(prev, R.layout.list_item_doctor_profile_list_blue_dot));
            if (prev.isEmpty()) {
                titleSecond.setVisibility(View.GONE);
            } else {
                titleSecond.setVisibility(View.VISIBLE);
            }
        } else {
            notifyParent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for AppState events until onDetach removes it.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_work_place, container, false);
        doctorId = getArguments().getString("extra_doctor_id");
        scrollView = view.findViewById(R.id.doctor_profile_work_place_scroll);

        titleMain = view.findViewById(R.id.doctor_profile_workplace_title_main);
        listMain = view.findViewById(R.id.doctor_profile_workplace_list_main);
        // Layout managers are set once here, and showWorkPlaces only swaps adapters.
        listMain.setLayoutManager(new LinearLayoutManager(getContext()));

        titleSecond = view.findViewById(R.id.doctor_profile_workplace_title_second);
        listSecond = view.findViewById(R.id.doctor_profile_workplace_list_second);
        listSecond.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs after all four list and heading views are found, because showWorkPlaces touches
        // each of them.
        showWorkPlaces();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    /**
     * Static and parameterized by item layout, so one class serves both lists; each layout must
     * contain the title and text ids the holder looks up.
     */
    public static class WorkPlaceAdapter extends RecyclerView.Adapter {

        public final int layoutRes;
        public final List<WorkPlace> workPlaces;

        public WorkPlaceAdapter(List<WorkPlace> workPlaces, int layoutRes) {
            this.layoutRes = layoutRes;
            this.workPlaces = workPlaces;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new WorkPlaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WorkPlaceViewHolder viewHolder = (WorkPlaceViewHolder) holder;
            WorkPlace workPlace = workPlaces.get(position);
            // The address goes to the title view and the position to the text view.
            String title = workPlace.getAddress();
            viewHolder.titleView.setText(title);
            viewHolder.textView.setText(workPlace.position);
        }

        @Override
        public int getItemCount() {
            return workPlaces.size();
        }

        public static class WorkPlaceViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView textView;

            public WorkPlaceViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.list_item_doctor_profile_title);
                textView = itemView.findViewById(R.id.list_item_doctor_profile_text);
            }
        }

    }
}
