/*
 * Shows a doctor's main and additional education entries in two RecyclerViews, each with a title
 * that is hidden when its list is empty. The data comes from the shared AppState, looked up by
 * doctor id. The fragment is registered with AppState while attached and redraws when a
 * FULL_DOCTOR_INFO event arrives. onCreateView binds the views and draws once; if no full record
 * exists yet, it asks the parent to refresh instead. EducationAdapter turns each entry into its
 * place text and a year range line.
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

import java.text.ParseException;
import java.util.List;

import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Education;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.meltetra.R;

public class DoctorEducationFragment extends DoctorBaseFragment implements AppState.StateListener{

    public String doctorId;

    public TextView mainTitle;
    public TextView secondTitle;

    public RecyclerView mainList;
    public RecyclerView secondList;
    public NestedScrollView scrollView;

	/**
	 * Puts the doctor id into the arguments under extra_doctor_id; onCreateView reads it back from
	 * there and needs these arguments to be set.
	 */
	public static DoctorEducationFragment newInstance(String doctorId) {
        Bundle args = ViewUtils.bundleOf("extra_doctor_id", doctorId);

        DoctorEducationFragment fragment = new DoctorEducationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle args) {
        // Other AppState events are ignored; only an update to a full doctor record triggers a
        // redraw.
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO) {
            showEducations();
        }
    }

    /**
     * Called by the pager when this tab becomes current, so the tab opens scrolled to the top; the
     * null check covers a tab whose view has not been created yet.
     */
    @Override public void onProfileChanged(){
        if(scrollView != null){
            scrollView.setScrollY(0);
        }
    }

    /**
     * Builds new adapters from the latest AppState record on every call rather than updating the
     * old ones, so each call shows current data.
     */
    public final void showEducations(){
        FullDoctor full = AppState.getInstance().getFullDoctor(doctorId);
        // With no cached full record there is nothing to draw; the parent's refresh runs instead,
        // and a later FULL_DOCTOR_INFO event redraws.
        if(full == null){
            notifyParent();
            return;
        }

        List<Education> mainItems = full.educations.main;

        // The two lists differ only in the row layout passed to the adapter.
        mainList.setAdapter(new EducationAdapter(getContext(), mainItems, R.layout.list_item_doctor_profile_list_red_dot));

        if (mainItems.isEmpty()) {
            mainTitle.setVisibility(View.GONE);
        } else {
            mainTitle.setVisibility(View.VISIBLE);
        }

        List<Education> additionalItems = full.educations.additional;

        secondList.setAdapter(new EducationAdapter(getContext(), additionalItems, R.layout.list_item_doctor_profile_list_blue_dot));

        if (additionalItems.isEmpty()) {
            secondTitle.setVisibility(View.GONE);
        } else {
            secondTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onAttach(Context context){
        super.onAttach(context);
        // This registration is paired with the removal in onDetach, so the shared AppState stops
        // calling the fragment once it is detached.
        AppState.getInstance().listeners.add(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_doctor_education, container, false);
        Bundle args = getArguments();
        // doctorId must be set before showEducations below, which looks up the doctor by it.
        doctorId = args.getString("extra_doctor_id");

        scrollView = view.findViewById(R.id.doctor_profile_education_scroll);

        mainTitle = view.findViewById(R.id.doctor_profile_education_title_main);
        mainList = view.findViewById(R.id.doctor_profile_education_list_main);
        mainList.setLayoutManager(new LinearLayoutManager(getContext()));

        secondTitle = view.findViewById(R.id.doctor_profile_education_title_second);
        secondList = view.findViewById(R.id.doctor_profile_education_list_second);
        secondList.setLayoutManager(new LinearLayoutManager(getContext()));

        showEducations();

        return view;
    }

    @Override public void onDetach(){
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    // Education list adapter:
    public static class EducationAdapter extends RecyclerView.Adapter{

        /**
         * layoutId picks the row layout, so one adapter class serves both lists.
         */
        public final int layoutId;
        public final List<Education> items;
        public Context context;

        public EducationAdapter(Context context, List<Education> items, int layoutId) {
            this.layoutId = layoutId;
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EducationViewHolder vh = (EducationViewHolder) holder;

            Education current = items.get(position);

            vh.textView.setText(current.place);

            // A parsed date is stored back on the Education item, so later binds of the same row
            // skip parsing. A ParseException leaves the date null, and that end of the range is
            // left out.
            if (current.startDate == null && current.start != null) {
                try {
                    current.startDate = LocaleDates.isoDate.parse(current.start);
                } catch (ParseException ignored) {
                }
            }

            if (current.endDate == null && current.end != null) {
                try {
                    current.endDate = LocaleDates.isoDate.parse(current.end);
                } catch (ParseException ignored) {
                }
            }

            String from = null;
            String to = null;
            // Dates flagged by isInvalidStartDate or isInvalidEndDate are dropped just like
            // missing ones.
            if (current.startDate != null && !current.isInvalidStartDate()) {
                from = LocaleDates.formatYear(current.startDate);
            }
            if (current.endDate != null && !current.isInvalidEndDate()) {
                to = LocaleDates.formatYear(current.endDate);
            }
            String text;
            // The same year at both ends collapses to one year. For example, a start and end both
            // in 2012 give "2012", which is then passed with a trailing space through
            // appendResourceString with R.string.year.
            if (to != null && to.equals(from)) {
                text = ViewUtils.appendResourceString(context, R.string.year, ViewUtils.concatToBuilder(from, " "));
            } else {
                // Otherwise the range is built from whatever exists: 2010 and 2014 give "2010 -
                // 2014", only a start gives "2010", and only an end gives "2014".
                text = "";
                if (from != null) {
                    text = from;
                }
                if (from != null && to != null) {
                    text = ViewUtils.concat(text, " - ");
                }
                if (to != null) {
                    text = ViewUtils.concat(text, to);
                }

                // The year suffix is added only when at least one year is present; with neither
                // date the subtitle stays empty.
                if (from != null || to != null) {
                    text = ViewUtils.appendResourceString(context, R.string.year, ViewUtils.concatToBuilder(text, " "));
                }
            }

            vh.titleView.setText(text);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without attaching it to the parent, because RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new EducationViewHolder(view);
        }

        public static class EducationViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView textView;

            public EducationViewHolder (View view) {
                super(view);
                titleView = view.findViewById(R.id.list_item_doctor_profile_title);
                textView = view.findViewById(R.id.list_item_doctor_profile_text);
            }
        }
    }
}
