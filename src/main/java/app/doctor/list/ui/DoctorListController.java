/*
 * Shows the doctors held in AppState in a RecyclerView, switching to an empty view when there are
 * none. Loading goes through the host, which is the Context passed in and must implement
 * DoctorListHost. initViews must run first, because reloadDoctors and setListVisible use
 * recyclerView and emptyView without null checks. setFilters writes profession ids into searchInfo
 * and calls refreshDoctors, which clears the rows, sets loading and asks the host to load;
 * reloadDoctors copies AppState.doctors into the adapter. Each row holds a horizontal date list
 * whose adapter looks up that doctor's schedules in AppState by id.
 */
package app.doctor.list.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.doctor.data.AppState;
import app.format.DateChecks;
import app.format.LocaleDates;
import app.ui.adapter.AdditionalFilterAdapter;

import app.util.text.ViewUtils;

import app.util.AgeFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.meltetra.R;

/**
 * Controller for managing the list of doctors.
 */
public class DoctorListController {

    /**
     * Implemented by the Context given to the constructor. The cast there throws
     * ClassCastException for any other context.
     */
    public interface DoctorListHost {

        /**
         * Called by DoctorListScrollListener to fetch the next page for the same search.
         */
        void loadMoreDoctors(DoctorListSearchInfo searchInfo);

        /**
         * Called by refreshDoctors to start a fresh search after the rows are cleared.
         */
        void loadDoctors(DoctorListSearchInfo searchInfo);

        /**
         * Called by refreshDoctors only when its callHost argument is true.
         */
        void onDoctorsRefreshed();

        void onDoctorSelected(Doctor doctor);

        /**
         * Receives the row's doctor id together with the tapped slot from ScheduleDateAdapter.
         */
        void onScheduleSelected(String doctorId, Doctor.Schedule timeslot);
    }

    public final Context context;
    public final DoctorListHost host;
    /**
     * Null until initViews runs. getDoctorAdapter and canScrollUp check for this; the other
     * methods do not.
     */
    public ScrollableRecyclerView recyclerView;
    public View emptyView;
    /**
     * Shared with the scroll listener, which hands it to the host for each next page. setFilters
     * rewrites its profession ids.
     */
    public final DoctorListSearchInfo searchInfo;
    /**
     * The last filter passed to setFilters. resetFiltersIfChanged clears it once its profession
     * ids differ from those in searchInfo.
     */
    public Filters.Additional filters;
    /**
     * Not assigned in this class. When it is set, resetFiltersIfChanged clears its selection along
     * with the filter.
     */
    public AdditionalFilterAdapter professionAdapter;

    public DoctorListController(Context context, DoctorListSearchInfo searchInfo) {
        this.context = context;
        this.host = (DoctorListHost) context;
        this.searchInfo = searchInfo;
    }

    public void resetFiltersIfChanged() {

        // Loading is turned off first, so that replaceDoctors inside reloadDoctors does not append
        // the trailing null loading row.
        if(getDoctorAdapter() != null)
            getDoctorAdapter().setLoading(false);
        reloadDoctors();

        // A null filter is left alone. Otherwise the filter and the adapter's selection are
        // dropped once searchInfo's profession ids no longer equal the filter's.
        if (filters != null &&
                !searchInfo.getCurrentProfessionIds().equals(filters.getProfessionIds())) {
            filters = null;
            if (professionAdapter != null) {
                professionAdapter.selectedPosition = -1;
                professionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies AppState.doctors into a new list, so that the adapter's clear-and-refill in
     * replaceDoctors never touches AppState's own collection.
     */
    public final void reloadDoctors() {
        List<Doctor> doctors = new ArrayList<>(AppState.getInstance().doctors);
        // A new adapter is built when there is none or it has no rows. Otherwise the existing
        // adapter's list is refilled in place and its loading flag is kept.
        if (getDoctorAdapter() == null || getDoctorAdapter().getItemCount() == 0) {
            recyclerView.setAdapter(new DoctorListAdapter(context, doctors, host));
        }
        else {
            getDoctorAdapter().replaceDoctors(doctors);
        }
        
        // An empty result shows emptyView in place of the list.
        if (doctors.isEmpty()) {
            setListVisible(false);
        }
        else {
            setListVisible(true);
        }
    }

    /**
     * Static accessor used by DoctorListScrollListener. It returns the same result as
     * getDoctorAdapter.
     */
    public static DoctorListAdapter doctorAdapterOf(DoctorListController controller) {
        return controller.getDoctorAdapter();
    }

    /**
     * Returns null before initViews. The cast assumes that only reloadDoctors sets the adapter.
     */
    public final DoctorListAdapter getDoctorAdapter() {
        if (recyclerView == null) {
            return null;
        }

        return (DoctorListAdapter) recyclerView.getAdapter();
    }

    /**
     * Finds the views in the given root, configures the list and binds the current AppState data.
     * It must run before any other method that touches the views.
     */
    public void initViews(View view) {
        recyclerView = (ScrollableRecyclerView) view.findViewById(R.id.doctor_list_recycler_view);
        // Predictive item animations are switched off for this list's layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // Row dividers are added for every brand except ROSTELECOM.
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            recyclerView.addItemDecoration(new ListDividerDecoration(context, false));
        }

        if (recyclerView != null) {
            // Ten is the distance from the end handed to the load-more mechanism. The new listener
            // it gets remembers an item count that starts at 0.
            recyclerView.setItemsBeforeEnd(10);
            recyclerView.setUpScrolling(new DoctorListScrollListener(this));
        }

        // Change animations are disabled, so notifyItemChanged from notifyDoctorChanged rebinds a
        // row in place without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        // emptyView must be found before reloadDoctors, because its setListVisible call uses it.
        emptyView = view.findViewById(R.id.doctor_list_recycler_view_empty);
        reloadDoctors();
    }

    /**
     * After each call exactly one of recyclerView and emptyView is visible.
     */
    public final void setListVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new load when the caller says the doctors changed, or when searchInfo no longer
     * equals AppState's recent search. callHost separately decides whether the host hears
     * onDoctorsRefreshed.
     */
    public void refreshDoctors(boolean doctorsChanged, boolean callHost) {
        DoctorListSearchInfo currentViewInfo = AppState.getInstance().views.recentSearch;

        if (doctorsChanged || !searchInfo.equals(currentViewInfo)) {
            if (getDoctorAdapter() != null) {
                // The rows are emptied before loading is set, so replaceDoctors adds no null row
                // here. The list stays shown rather than the empty view while the host loads.
                getDoctorAdapter().replaceDoctors(new ArrayList<Doctor>());
                getDoctorAdapter().setLoading(true);
                setListVisible(true);
            }
            if (recyclerView != null) {
                // A new listener resets lastItemCount to 0. The old one would skip paging if the
                // new search returned as many rows as the last, for example 20 and 20.
                recyclerView.setItemsBeforeEnd(10);
                recyclerView.setUpScrolling(new DoctorListScrollListener(this));
            }
            host.loadDoctors(searchInfo);
        }
        // Runs whether or not a load was started.
        if (callHost) {
            host.onDoctorsRefreshed();
        }
    }

    /**
     * Redraws every row whose doctor has the given id. A null id or a missing adapter does
     * nothing, and null loading rows are skipped.
     */
    public void notifyDoctorChanged(String id) {

        if (id == null || getDoctorAdapter() == null) {
            return;
        }

        DoctorListAdapter adapter = getDoctorAdapter();
        for (int i = 0; i < adapter.doctors.size(); i++) {
            Doctor current = adapter.doctors.get(i);
            if (current != null && current.id.equals(id)) {
                getDoctorAdapter().notifyItemChanged(i);
            }
        }
    }

    /**
     * Direction -1 asks whether the list can scroll toward the top. Returns false before
     * initViews.
     */
    public boolean canScrollUp() {
        return recyclerView != null && recyclerView.canScrollVertically(-1);
    }

    public void setFilters(Filters.Additional filters) {
        this.filters = filters;
        if (this.filters != null) {
            searchInfo.setCurrentProfessionIds(filters.getProfessionIds());
        }
        else {
            // Without a filter, the ids become a list holding one empty string rather than an
            // empty list.
            List<String> professions = new ArrayList<>();
            professions.add("");
            searchInfo.setCurrentProfessionIds(professions);
        }
        // Because doctorsChanged is false, a load starts only if searchInfo now differs from
        // AppState's recent search. The host is not notified.
        refreshDoctors(false, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // List adapters and view holders
    ///////////////////////////////////////////////////////////////////////////

    public interface DoctorItemClickHandler extends OnIndexChangedListener {
    }

    /**
     * Binds doctor rows and owns one view pool shared by the date lists of all its rows. It also
     * receives row clicks as the DoctorItemClickHandler.
     */
    public static class DoctorListAdapter extends ScrollableRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder> implements DoctorItemClickHandler {

        public final Context context;
        public final List<Doctor> doctors;
        public final DoctorListHost host;
        public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

        public DoctorListAdapter(Context context, List<Doctor> doctors, DoctorListHost host) {
            // The same list object goes to the base class and to the doctors field, so
            // replaceDoctors changes the list both were given.
            super(doctors, R.layout.list_item_loading);
            this.context = context;
            this.doctors = doctors;
            this.host = host;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflateView(parent, R.layout.list_item_doctor, parent, false);
            return new DoctorViewHolder(view, this, viewPool);
        }

        /**
         * An out-of-range position, such as RecyclerView.NO_POSITION (-1) from a click on an
         * unbound holder, triggers a full redraw. Null rows and doctors without an id are ignored.
         */
        @Override
        public void onIndexChanged(int position) {
            if (position < 0 || position >= getItemCount()) {
                notifyDataSetChanged();
            }
            else {
                Doctor doctor = doctors.get(position);
                if (doctor != null && doctor.id != null) {
                    host.onDoctorSelected(doctor);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Includes the trailing null loading entry when replaceDoctors has added one.
            return doctors != null ? doctors.size() : 0;
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            DoctorViewHolder viewHolder = (DoctorViewHolder) holder;
            Doctor doctor = doctors.get(position);
            // A null entry, the loading marker, leaves the holder untouched.
            if (doctor == null) {
                return;
            }
            // The avatar comes from AppState's image store, keyed by doctor id. The same lookup
            // later decides whether a level badge is shown.
            viewHolder.avatarView.setImageBitmap(AppState.getInstance().getImage(doctor.id));
            if (doctor.getNameWithoutLast() != null) {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(doctor.getNameWithoutLast());
            }
            else {
                viewHolder.nameText.setVisibility(View.GONE);
            }
            if (doctor.getLastName() != null) {
                viewHolder.secondNameText.setVisibility(View.VISIBLE);
                viewHolder.secondNameText.setText(doctor.getLastName());
            }
            else {
                viewHolder.secondNameText.setVisibility(View.GONE);
            }
            viewHolder.professionText.setText(doctor.getProfessionsString());

            // Visibility follows getRatingValue, but the text shown is doctor.avg rounded to two
            // decimals.
            if (doctor.getRatingValue() == null) {
                viewHolder.ratingText.setVisibility(View.GONE);
            }
            else {
                viewHolder.ratingText.setVisibility(View.VISIBLE);
                viewHolder.ratingText.setText(AgeFormatter.roundToTwoDecimals(doctor.avg));
                viewHolder.ratingText.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(viewHolder.ratingText.getContext(), R.drawable.star_full),
                        null, null, null);
            }

            // The price text is the number, a space, then the short roubles string; for example,
            // 1500 gives "1500 " followed by that resource.
            StringBuilder priceBuilder = new StringBuilder().append(String.valueOf(doctor.price)).append(" ");
            String price = ViewUtils.appendResourceString(context, R.string.roubles_short, priceBuilder);
            viewHolder.priceText.setText(price);

            // The badge needs both a loaded avatar and a brand other than ROSTELECOM.
            if (AppState.getInstance().getImage(doctor.id) != null &&
                    !LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                // 1 = consultant, 2 = expert
                switch (doctor.level) {
                    case 1:
                        viewHolder.levelImage.setVisibility(View.VISIBLE);
                        // UDOCTOR uses its own consultant drawable.
                        viewHolder.levelImage.setImageDrawable(ContextCompat.getDrawable(
                                context, LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR) ?
                                        R.drawable.doctor_list_consultant_img :
                                        R.drawable.doctor_list_consultant));
                        break;
                    case 2:
                        viewHolder.levelImage.setVisibility(View.VISIBLE);
                        viewHolder.levelImage.setImageDrawable(
                                ContextCompat.getDrawable(context, R.drawable.doctor_list_expert));
                        break;
                    // Any other level hides the badge.
                    default:

                        viewHolder.levelImage.setVisibility(View.GONE);
                        break;
                }
            }
            else {
                viewHolder.levelImage.setVisibility(View.GONE);
            }
            // Visibility follows this doctor's own schedules, but the items shown are looked up
            // again in AppState by doctorId.
            if (!doctor.schedules.isEmpty()) {
                viewHolder.dateList.setVisibility(View.VISIBLE);
                // The date adapter and its layout manager are created once per holder and reused
                // when the holder is rebound to another doctor; only doctorId changes.
                if (viewHolder.dateList.getAdapter() == null) {
                    LinearLayoutManager manager =
                            new LinearLayoutManager(viewHolder.dateList.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.dateList.setLayoutManager(manager);
                    viewHolder.dateList.setAdapter(new DoctorListAdapter.ScheduleDateAdapter(this));
                }
                DoctorListAdapter.ScheduleDateAdapter dateAdapter =
                        (DoctorListAdapter.ScheduleDateAdapter) viewHolder.dateList.getAdapter();
                dateAdapter.doctorId = doctor.id;
                dateAdapter.notifyDataSetChanged();
            }
            else {
                viewHolder.dateList.setVisibility(View.GONE);
            }
            //Experience
            if (doctor.experience == null || doctor.experience.isEmpty()) {
                viewHolder.experienceHolder.setVisibility(View.GONE);
            }
            else {
                viewHolder.experienceHolder.setVisibility(View.VISIBLE);
                viewHolder.experienceText.setText(doctor.experience);
                // experience must hold a decimal integer; any other text throws
                // NumberFormatException during binding.
                int experience = Integer.valueOf(doctor.experience);
                String month = AgeFormatter.formatYears(viewHolder.experienceInfoText.getContext(), experience, experience);
                // Drops as many leading characters as the experience string has (two for "12"),
                // then adds a space and the suffix resource. experienceText shows the number
                // separately.
                month = month.substring(doctor.experience.length()) + " ";
                month += viewHolder.experienceInfoText.getContext().getString(R.string.doctor_list_experience_suffix);
                viewHolder.experienceInfoText.setText(month);
            }
        }

        /**
         * Refills the adapter's own list in place. The argument must be a different list, since
         * the clear would also empty a list passed in as itself.
         */
        public void replaceDoctors(List<Doctor> list) {
            doctors.clear();
            doctors.addAll(list);
            // trailing null row shows the loading item
            if (loading) {
                doctors.add(null);
            }
            notifyDataSetChanged();
        }

        /**
         * Row holder whose whole item view is clickable and reports its adapter position to the
         * click handler.
         */
        public static class DoctorViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public final DoctorItemClickHandler clickHandler;
            public final ImageView avatarView;
            public final TextView nameText;
            public final TextView secondNameText;
            public final TextView professionText;
            public final TextView priceText;
            public final ImageView levelImage;
            //Experience
            public final View experienceHolder;
            public final TextView experienceText;
            public final TextView experienceInfoText;

            public final TextView ratingText;
            public final RecyclerView dateList;


            public DoctorViewHolder(View rootView, DoctorItemClickHandler clickHandler, RecyclerView.RecycledViewPool viewPool) {
                super(rootView);
                this.clickHandler = clickHandler;
                avatarView = (ImageView) rootView.findViewById(R.id.doctor_item_avatar);
                nameText   = (TextView) rootView.findViewById(R.id.doctor_item_name);
                professionText = (TextView) rootView.findViewById(R.id.doctor_item_profession);
                priceText = (TextView) rootView.findViewById(R.id.doctor_item_price_value);
                // The layout's level view must be a CircleImageView for this cast to work.
                levelImage = (CircleImageView) rootView.findViewById(R.id.doctor_item_level);

                secondNameText = (TextView) rootView.findViewById(R.id.doctor_item_second_name);

                experienceHolder = rootView.findViewById(R.id.doctor_item_experience_holder);
                experienceText = (TextView) rootView.findViewById(R.id.doctor_item_experience_value);
                experienceInfoText = (TextView) rootView.findViewById(R.id.doctor_item_experience_info);
                //Rating
                ratingText = (TextView) rootView.findViewById(R.id.doctor_item_rating);
                dateList = (RecyclerView) rootView.findViewById(R.id.doctor_item_date_list);
                // Uses the adapter-wide pool that createItemViewHolder passes in.
                dateList.setRecycledViewPool(viewPool);

                rootView.setOnClickListener(this);

                // Price is hidden but keeps its place in the layout for ROSTELECOM and MELTETRA.
                if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                    priceText.setVisibility(View.INVISIBLE);
                    priceText.setWidth(0);
                }
            }

            @Override
            public void onClick(View v) {
                // Can be -1 when the holder has no position; onIndexChanged then redraws
                // everything.
                int position = getAdapterPosition();
                clickHandler.onIndexChanged(position);
            }
        }

        /**
         * Lists one doctor's schedule entries. Every count, bind and click reads them from
         * AppState by doctorId.
         */
        public static class ScheduleDateAdapter extends RecyclerView.Adapter
                implements ScheduleListListener {
            public DoctorItemClickHandler clickHandler;
            public String doctorId;

            public ScheduleDateAdapter(DoctorItemClickHandler clickHandler) {
                this.clickHandler = clickHandler;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = ViewUtils.inflateView(parent, R.layout.list_item_doctor_date, parent, false);
                return new DoctorListAdapter.ScheduleDateAdapter.ScheduleDateViewHolder(view, this);
            }

            /**
             * Scans AppState.doctors linearly. An unknown or null doctorId gives an empty list, so
             * the date list shows nothing.
             */
            public List<Doctor.Schedule> getSchedules() {
                for (Doctor doctor: AppState.getInstance().doctors) {
                    if (doctor.id.equals(doctorId)) {
                        return doctor.schedules;
                    }
                }
                return new ArrayList<>();
            }

            /**
             * Checks bounds against the current schedules. clickHandler must be a
             * DoctorListAdapter for the cast, which it is when bindItemViewHolder creates this
             * adapter.
             */
            public void onScheduleClick(int position) {
                if (position >= 0 && position < getSchedules().size()) {
                    Doctor.Schedule selected = getSchedules().get(position);
                    DoctorListAdapter adapter = (DoctorListAdapter) clickHandler;
                    adapter.host.onScheduleSelected(doctorId, selected);
                }
            }

            @Override
            public int getItemCount() {
                return getSchedules().size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DoctorListAdapter.ScheduleDateAdapter.ScheduleDateViewHolder viewHolder =
                        (DoctorListAdapter.ScheduleDateAdapter.ScheduleDateViewHolder) holder;
                // The label starts with today's or tomorrow's string, or a formatted day and
                // month. The first time slot follows when there is one.
                Doctor.Schedule schedule = getSchedules().get(position);

                StringBuilder dateBuilder;
                try {
                    // The parsed date is cached on the schedule, so each date string is parsed
                    // only once.
                    if (schedule.parsedDate == null) {
                        schedule.parsedDate = LocaleDates.isoDate.parse(schedule.date);
                    }
                    Date parsedDate = schedule.parsedDate;
                    if (DateChecks.isToday(parsedDate)) {
                        dateBuilder = new StringBuilder(viewHolder.itemView.getContext().getString(R.string.today));
                    } else if (DateChecks.isTomorrow(parsedDate)) {
                        dateBuilder = new StringBuilder(viewHolder.itemView.getContext().getString(R.string.tomorrow));
                    } else {
                        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
                            // UDOCTOR formats the date with its own pattern from
                            // LocaleDates.dateFormatFor and then adds a comma.
                            DateFormat month_date = LocaleDates.dateFormatFor("MMMM d-\u056b\u0576", viewHolder.dateText.getContext());
                            String month_name = month_date.format(parsedDate);
                            dateBuilder = new StringBuilder(month_name);
                            dateBuilder.append(",");
                        } else {
                            dateBuilder = new StringBuilder(LocaleDates.dayMonth.format(parsedDate));
                        }
                    }
                } catch (ParseException x) {
                    // A date that cannot be parsed is shown as its raw string.
                    dateBuilder = new StringBuilder(schedule.date);
                }
                // Only the first time entry is shown. Other brands put ", ", the "from"
                // preposition and a space before it. UDOCTOR puts one space before it and the
                // date_suffix string after it.
                if (!schedule.time.isEmpty()) {
                    if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
                        dateBuilder.append(" ");
                    } else {
                        dateBuilder.append(",");
                        dateBuilder.append(" ");
                        dateBuilder.append(viewHolder.itemView.getContext().
                                getString(R.string.preposition_from));
                        dateBuilder.append(" ");
                    }
                    Doctor.Time time = schedule.time.get(0);
                    try {
                        // The parsed time is cached on the entry, like the date.
                        if (time.parsedTime == null) {
                            time.parsedTime = LocaleDates.isoDateTime.parse(time.scheduleDateTime);
                        }
                        dateBuilder.append(LocaleDates.time.format(time.parsedTime));
                    } catch (ParseException x) {
                        // If parsing fails, the whole label, date part included, becomes the raw
                        // time string.
                        dateBuilder = new StringBuilder(time.scheduleDateTime);
                    }

                    if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
                        dateBuilder.append(viewHolder.itemView.getContext().getString(R.string.date_suffix));
                    }
                }
                viewHolder.dateText.setText(dateBuilder.toString());
            }

            /**
             * Item holder that forwards clicks, with its adapter position, to the owning adapter.
             */
            public static class ScheduleDateViewHolder extends RecyclerView.ViewHolder {
                public TextView dateText;

                
                public ScheduleDateViewHolder(View v, final ScheduleListListener listener) {
                    super(v);
                    dateText = (TextView) v.findViewById(R.id.list_item_doctor_date_text);
                    // The listener is cast back to ScheduleDateAdapter, so only that adapter may
                    // create these holders.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ScheduleDateAdapter) listener).onScheduleClick(getAdapterPosition());
                        }
                    });
                }
            }

        }
    }

    /**
     * Marker interface with no methods. ScheduleDateAdapter implements it so its holders can take
     * it as their listener.
     */
    public interface ScheduleListListener {
    }
}
