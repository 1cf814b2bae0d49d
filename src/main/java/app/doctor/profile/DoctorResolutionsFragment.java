/*
 * Lists a doctor's resolutions, each with its comment, date and an optional row of stars, and
 * loads more as the list is scrolled. The doctor comes from AppState by the id in the arguments,
 * and loadResolutions copies its resolutions into a single ResolutionAdapter, creating it on first
 * use and refilling it afterwards. At the end of the list the scroll callback either ends the
 * loading state or asks the host's ResolutionsListener for more. A matching DOCTOR_RESOLUTION_LIST
 * event then triggers a reload, and events arrive only between onAttach and onDetach.
 */
package app.doctor.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.doctor.data.AppState.StateListener;
import app.format.LocaleDates;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder.Resolution;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.meltetra.R;

public class DoctorResolutionsFragment extends DoctorBaseFragment implements StateListener {

    public ScrollableRecyclerView resolutionList;
    public String doctorId;
    /**
     * The host context is cast in onAttach with no type check, so a host that does not implement
     * ResolutionsListener fails there with a ClassCastException; the field is null after onDetach.
     */
    public ResolutionsListener listener;

    public static DoctorResolutionsFragment newInstance(String doctorId) {
        Bundle args = ViewUtils.bundleOf("extra_doctor_id", doctorId);
        DoctorResolutionsFragment fragment = new DoctorResolutionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStateChanged(StateEvent event, Bundle extras) {
        // Only a resolution-list event whose "extra_id" equals this fragment's doctor id causes a
        // reload, so updates for other doctors are ignored.
        if (event == StateEvent.DOCTOR_RESOLUTION_LIST && extras != null && extras.getString("extra_id").equals(doctorId)) {
            // The adapter is still null if no doctor was available when the view was built, hence
            // the check before clearing its loading state.
            if (getResolutionAdapter() != null) {
                getResolutionAdapter().setLoading(false);
            }
            loadResolutions();
        }
    }

    @Override
    public void onProfileChanged() {
        // Both checks let this run before onCreateView has set up the list; otherwise the list
        // jumps back to its first item.
        if (resolutionList != null && resolutionList.getLayoutManager() != null) {
            resolutionList.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Returns null until loadResolutions has set an adapter, and resolutionList must already
     * exist.
     */
    public final ResolutionAdapter getResolutionAdapter() {
        if (resolutionList.getAdapter() != null) {
            return (ResolutionAdapter) resolutionList.getAdapter();
        }
        return null;
    }

    /**
     * The first call with a known doctor installs an adapter; later calls keep that adapter and
     * swap its contents. A missing doctor goes to notifyParent instead.
     */
    public final void loadResolutions() {
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        if (doctor != null) {
            // This is a shallow copy, so later changes to the doctor's list in AppState reach the
            // adapter only on the next reload.
            List<Resolution> resolutions = new ArrayList<>(doctor.resolutions);
            if (resolutionList.getAdapter() == null) {
                resolutionList.setAdapter(new ResolutionAdapter(resolutions));
            } else {
                ResolutionAdapter adapter = (ResolutionAdapter) resolutionList.getAdapter();
                // Mutating in place keeps the same list object that was also handed to the
                // superclass constructor.
                adapter.resolutions.clear();
                adapter.resolutions.addAll(resolutions);
                adapter.notifyDataSetChanged();
            }
        } else {
            notifyParent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppState.getInstance().listeners.add(this);
        listener = (ResolutionsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resolution, container, false);

        doctorId = getArguments().getString("extra_doctor_id");
        resolutionList = view.findViewById(R.id.resolution_list);

        resolutionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Compares how many resolutions AppState holds with the doctor's total. With 20 loaded and
        // a total of "35", the host is asked for more; with 35 of "35", only the loading state
        // ends.
        resolutionList.setUpScrolling(new ScrollableRecyclerView.OnLoadMoreListener() {
            public int loadedCount;

            @Override
            public void onLoadMore() {
                FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
                List<Resolution> resolutions = doctor.resolutions;
                if (resolutions != null) {
                    loadedCount = resolutions.size();
                    // resolutionCount is a string and must parse as a decimal integer.
                    int count = Integer.valueOf(doctor.resolutionCount);
                    if (loadedCount == count) {
                        getResolutionAdapter().setLoading(false);
                    } else {
                        listener.loadMoreResolutions(doctorId);
                    }
                }
            }
        });
        loadResolutions();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
        listener = null;
    }

    /**
     * Implemented by the host activity, which receives the doctor id whenever the list needs more
     * items.
     */
    public interface ResolutionsListener {
        void loadMoreResolutions(String doctorId);
    }

    /**
     * An inner class, because binding uses the fragment's getActivity and getContext to build the
     * star images.
     */
    public class ResolutionAdapter extends ScrollableRecyclerView.LoadMoreAdapter<ResolutionAdapter.ResolutionViewHolder> {

        public List<Resolution> resolutions;

        public ResolutionAdapter(List<Resolution> resolutions) {
            super(resolutions, R.layout.list_item_loading);
            this.resolutions = resolutions;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View item = ViewUtils.inflateView(parent, R.layout.list_item_resolution, parent, false);
            return new ResolutionViewHolder(item);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResolutionViewHolder viewHolder = (ResolutionViewHolder) holder;
            Resolution resolution = resolutions.get(position);
            viewHolder.commentView.setText(resolution.comment);
            // Holders are recycled, so the stars from the previous binding are removed before new
            // ones are added.
            viewHolder.starContainer.removeAllViews();
            // The date is a string of Unix seconds converted to milliseconds; for example, "86400"
            // becomes 86,400,000 ms before it is formatted.
            viewHolder.dateView.setText(LocaleDates.longDate.format(new Date(TimeUnit.SECONDS.toMillis(Long.valueOf(resolution.date)))));

            Integer rating = resolution.getRatingValue();
            if (rating != null) {
                // Star i is full when the rating is at least i. A rating of 3 gives three full
                // stars and two empty ones, above 5 gives all full, and 0 or less gives all empty;
                // a null rating adds no stars.
                for (int i = 1; i <= 5; i++) {
                    ImageView star = new ImageView(getActivity());
                    int icon = rating >= i ? R.drawable.star_full : R.drawable.star_empty;
                    star.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    star.setLayoutParams(params);
                    viewHolder.starContainer.addView(star);
                }
            }
        }

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        public class ResolutionViewHolder extends RecyclerView.ViewHolder {

            public TextView commentView;
            public LinearLayout starContainer;
            public TextView dateView;

            public ResolutionViewHolder(View itemView) {
                super(itemView);
                commentView = itemView.findViewById(R.id.list_item_resolution_text);
                starContainer = itemView.findViewById(R.id.list_item_resolution_star_container);
                dateView = itemView.findViewById(R.id.list_item_resolution_date);
            }
        }
    }
}
