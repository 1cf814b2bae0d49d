/*
 * Shows one doctor's profile: a collapsing header with avatar, name and favourite button, a tabbed
 * pager of detail pages, and a bottom sheet holding a booking calendar. Doctor data is read from
 * the AppState singleton, reloaded through ApiRequests in onStart and refresh, and store events
 * rebind the header, favourite menu, calendar or reserve view. The chosen month and day survive
 * recreation through the saved-instance bundle and are pushed into the calendar while the content
 * view is built. Sheet movement drives applyProgress colour blending, and booking and favourite
 * actions go to the host through ProfileCallbacks.
 */
package app.doctor.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.format.MegatonStatus;
import app.doctor.list.ui.OnActionListener;
import app.chat.call.StoreAwareFragment;

import app.util.AgeFormatter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.view.DoctorCalendar;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;
import androidx.core.graphics.drawable.DrawableCompat;

public class DoctorProfileFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback,
        DoctorCalendar.CalendarListener, ParentFragmentListener {

    public static final String TAG3 = DoctorProfileFragment.class.getName();

    // Интерфейс должен имплементить Activity
    public interface ProfileCallbacks {

        void onStartBooking();

        /**
         * Sent when the calendar asks for a time slot, forwarded from onScheduleRequested.
         */
        void onSlotBooked(String doctorId, String scheduledDate, String userDate);

        void onScheduleBooked(Schedule schedule);

        void onRefreshRequested();

        void onFavoriteAdded(String doctorId);

        void onFavoriteRemoved(String doctorId);

        void onFastConsultPediatrician();

        void onFastConsultTherapist();
    }

    /**
     * Declared here for listeners that need to hear of profile changes; no call to it appears in
     * this class.
     */
    public interface ProfileListener {
        void onProfileChanged();
    }

    /**
     * Set in onAttach from the host context, so every listener that calls it assumes the fragment
     * is attached.
     */
    public ProfileCallbacks callbacks;

    public ImageView avatarView;
    public View expandedTitleHolder;
    public TextView expandedTitle;
    public TextView expandedSubtitle;
    public TextView collapsedTitle;
    public DoctorCalendar calendar;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView priceText;
    public TextView consultationTimeText;
    public ViewGroup bottomSheetView;
    public BottomSheetBehavior bottomSheet;
    public TextView titleText;
    public TextView scheduleTitle;
    public TextView ratingText;
    public TextView experienceText;
    public View dashView;
    public View scheduleTopHolder;
    public View priceContainer;
    public GradientDrawable dashBackground;
    public GradientDrawable sheetBackground;
    public View dimBackground;
    public View experienceHolder;
    public AppBarLayout appBar;
    public ViewGroup reserveHolder;
    public View pediatricianButton;
    public View therapistButton;

    /**
     * Month the calendar shows: restored from the bundle, defaulted to the current time, and
     * refreshed from the calendar in onViewDetached.
     */
    public Date selectedMonth;
    /**
     * Day restored from the bundle; stays null on a fresh start unless the "extra_date" argument
     * later selects one in the calendar.
     */
    public Date selectedDate;

    /**
     * Read from the "extra_doctor_id" argument in onCreateView; every AppState lookup and request
     * in this class is keyed by it.
     */
    public String doctorId;
    /**
     * When true, bindDoctorInfo uses the plain favourite icons instead of ones tinted with
     * colorPrimary.
     */
    public boolean skipIconTint = false;

    /**
     * Shared by the calendar title and the schedule header. Any state other than expanded,
     * including collapsed, dragging or settling, leads to expanded; for the two brand tags tested,
     * clicks do nothing.
     */
    public View.OnClickListener toggleSheetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) && !LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
    };

    public View.OnClickListener pediatricianClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbacks.onFastConsultPediatrician();
        }
    };

    public View.OnClickListener therapistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbacks.onFastConsultTherapist();
        }
    };

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle data) {
        // Only the events listed cause work; anything else is ignored.
        switch (event) {
            case FULL_DOCTOR_INFO:
                // Doctor-info events carry the id of the doctor they concern, so only an update
                // for this doctor refreshes the avatar and header.
                if (doctorId.equals(data.getString("extra_id"))) {
                    refreshAvatar();
                }
                break;
            case SCHEDULE:
                calendar.updateCalendar();
                break;
            // Login changes whether the favourite button is shown, so the header is rebound.
            case LOGGED:
                bindDoctorInfo();
                break;
            case USER_APPOINTMENT:
                calendar.updateCalendar();
                break;
            case FAVORITE:
                bindDoctorInfo();
                // bindDoctorInfo already calls bindFavoriteMenu, so here the click listener is
                // bound twice in a row, which has no extra effect.
                bindFavoriteMenu();
                break;
            case TEMP_RESERVE:
                // Assumes the host activity implements OnActionListener; the cast fails otherwise.
                AgeFormatter.updateReserveView(getContext(), reserveHolder, (OnActionListener) getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDetached() {
        // Keeps the month the user browsed to, so a rebuilt content view can open the calendar on
        // it again.
        selectedMonth = calendar.getCurrentMonth();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ProfileCallbacks; otherwise this cast throws ClassCastException
        // while attaching.
        callbacks = (ProfileCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set and hold "extra_doctor_id"; a missing bundle throws here.
        doctorId = getArguments().getString("extra_doctor_id");
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_month")) {
            selectedMonth = new Date(savedInstanceState.getLong("extra_month"));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_day")) {
            selectedDate = new Date(savedInstanceState.getLong("extra_day"));
            try {
                // Formatting and reparsing with LocaleDates.isoDate keeps only what that format
                // prints, so the restored day matches calendar dates parsed the same way; if
                // parsing fails the raw restored value stays.
                selectedDate = LocaleDates.isoDate.parse(LocaleDates.isoDate.format(selectedDate));
            } catch (ParseException ignore) {
            }
        }
        // A fresh start with no saved month shows the month of the current moment.
        if (selectedMonth == null) {
            selectedMonth = new Date(System.currentTimeMillis());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read in onCreateView. Each value is written only when the
        // calendar exists and has it, so a missing key later simply means nothing is restored.
        if (calendar != null) {
            if (calendar.getCurrentMonth() != null) {
                outState.putLong("extra_month", calendar.getCurrentMonth().getTime());
            }
            if (calendar.getCurrentDate() != null) {
                outState.putLong("extra_day", calendar.getCurrentDate().getTime());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The calendar is null until the content view is built, so the first start may skip this
        // update.
        if (calendar != null) {
            calendar.updateCalendar();
        }
        // A new ApiRequests is made on each start to reload doctor info and reserve state; the
        // results come back later as store events.
        ApiRequests requests = new ApiRequests(getContext());
        requests.loadDoctorInfo(doctorId);
        requests.requestReserve(false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_profile, container, false);

        avatarView = view.findViewById(R.id.doctor_profile_avatar);
        toolbar = view.findViewById(R.id.doctor_profile_toolbar);
        expandedTitleHolder = view.findViewById(R.id.doctor_profile_expanded_title_holder);
        expandedTitle = view.findViewById(R.id.doctor_profile_expanded_title);
        expandedSubtitle = view.findViewById(R.id.doctor_profile_expanded_subtitle);
        collapsedTitle = view.findViewById(R.id.doctor_profile_collapsed_title);
        tabLayout = view.findViewById(R.id.doctor_profile_tab_layout);
        viewPager = view.findViewById(R.id.doctor_profile_view_pager);
        priceText = view.findViewById(R.id.doctor_profile_price);
        consultationTimeText = view.findViewById(R.id.doctor_profile_consultation_time);
        bottomSheetView = view.findViewById(R.id.doctor_profile_bottom_sheet);
        dashView = view.findViewById(R.id.doctor_profile_bottom_sheet_dash);
        // BottomSheetBehavior.from needs the sheet's layout params to carry a BottomSheetBehavior,
        // as a CoordinatorLayout child does; otherwise it throws.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        titleText = view.findViewById(R.id.doctor_calendar_title);
        scheduleTitle = view.findViewById(R.id.doctor_calendar_schedule_title);
        scheduleTopHolder = view.findViewById(R.id.doctor_calendar_schedule_top_holder);
        reserveHolder = view.findViewById(R.id.doctor_profile_reserve_holder);
        ratingText = view.findViewById(R.id.doctor_profile_rating);
        priceContainer = view.findViewById(R.id.doctor_profile_price_container);
        experienceHolder = view.findViewById(R.id.doctor_profile_experience_holder);
        experienceText = view.findViewById(R.id.doctor_profile_experience);
        pediatricianButton = view.findViewById(R.id.fast_consult_pediatrician_button);
        therapistButton = view.findViewById(R.id.fast_consult_therapist_button);
        pediatricianButton.setOnClickListener(pediatricianClickListener);
        therapistButton.setOnClickListener(therapistClickListener);

        dimBackground = view.findViewById(R.id.doctor_profile_dim_background);
        // The dim backdrop gets its own listener object, holding this fragment, that collapses the
        // sheet.
        dimBackground.setOnClickListener(new DimClickListener(this));

        // Of the two sheet layouts in the resource, the one with the beeline id is always hidden
        // and the standard one shown.
        view.findViewById(R.id.doctor_profile_bottom_sheet_beeline).setVisibility(View.GONE);
        view.findViewById(R.id.doctor_profile_bottom_sheet).setVisibility(View.VISIBLE);
        calendar = view.findViewById(R.id.doctor_profile_calendar);
        // Price is hidden entirely for the brand tags tested here.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF) || LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA))
        {
            priceContainer.setVisibility(View.GONE);
        }

        // Order matters: the calendar is initialised with the doctor and this listener, then given
        // the restored month and day, and only then set up, so it draws with the right selection.
        calendar.initialize(doctorId, this);
        if (selectedMonth != null) calendar.setSelectedMonth(selectedMonth);
        if (selectedDate != null) calendar.setSelectedDate(selectedDate);
        calendar.setupCalendar();

        // fragments and titles are parallel lists, so each add to one is paired with an add to the
        // other at the same index.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
        DoctorAboutFragment about = DoctorAboutFragment.newInstance(doctorId);
        String aboutTitle = getString(R.string.doctor_profile_tab_about);
        adapter.fragments.add(about);
        adapter.titles.add(aboutTitle);

        // Assumes the doctor is already in AppState with a non-null resolutionCount. The
        // resolutions tab is added only when the count string is not exactly "0"; for "5" the
        // title becomes the tab text followed by " (5)".
        String resolutionCount = AppState.getInstance().getFullDoctor(doctorId).resolutionCount;
        if (!resolutionCount.equals("0")) {
            String resolutionTitle = getString(R.string.doctor_profile_tab_resolution) + " " + "(" + resolutionCount + ")";
            DoctorResolutionsFragment resolutions = DoctorResolutionsFragment.newInstance(doctorId);
            adapter.fragments.add(resolutions);
            adapter.titles.add(resolutionTitle);
        }

        DoctorWorkPlaceFragment workPlaces = DoctorWorkPlaceFragment.newInstance(doctorId);
        String workPlacesTitle = getString(R.string.doctor_profile_tab_work);
        adapter.fragments.add(workPlaces);
        adapter.titles.add(workPlacesTitle);

        DoctorEducationFragment educations = DoctorEducationFragment.newInstance(doctorId);
        String educationsTitle = getString(R.string.doctor_profile_tab_education);
        adapter.fragments.add(educations);
        adapter.titles.add(educationsTitle);

        CertificateListFragment certificates = CertificateListFragment.newInstance(doctorId);
        String certificatesTitle = getString(R.string.doctor_profile_tab_certs);
        adapter.fragments.add(certificates);
        adapter.titles.add(certificatesTitle);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);

        // Dimensions are cast to int, dropping any fractional pixel.
        int hMargin = (int) getResources().getDimension(R.dimen.doctor_profile_tab_margin_horizontal);
        int vMargin = (int) getResources().getDimension(R.dimen.doctor_profile_tab_margin_vertical);

        // The TabLayout's first child is the strip holding one view per tab; each tab view at
        // index i gets the same margins, which needs setupWithViewPager to have created the tabs
        // first.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            ViewGroup tabGroup = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = tabGroup.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            p.setMargins(hMargin, vMargin, hMargin, vMargin);
            tabView.requestLayout();
        }

        // A null rounded rating shows the no-rating text without a star; any other value shows the
        // number with a star drawable at its end.
        String rating = AgeFormatter.roundToTwoDecimals(AppState.getInstance().getFullDoctor(doctorId).avg);
        ratingText.setText(rating != null ? rating : getString(R.string.no_rating));
        if (rating != null) {
            ratingText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.star_full_small), null);
        }
        // Price is shown as the doctor's price, a space, and the short currency unit string.
        String priceString = AppState.getInstance().getFullDoctor(doctorId).price + " "
                + getString(R.string.roubles_short);
        priceText.setText(priceString);
        // When the doctor has no request time, "30" is put into the minutes-of-consultation format
        // string.
        String consultationTime =  AppState.getInstance().getFullDoctor(doctorId).requestTime != null
                ?   AppState.getInstance().getFullDoctor(doctorId).requestTime
                :  "30";
        consultationTimeText.setText(String.format(getString(R.string.minutes_of_consultation), consultationTime));
        // No total experience hides the experience row; otherwise the same year count is passed as
        // both number arguments to formatYears.
        Integer totalExperienceYears = AppState.getInstance().getFullDoctor(doctorId).getTotalExperience();
        if (totalExperienceYears != null) {
            String totalExperience = AgeFormatter.formatYears(getContext(), totalExperienceYears, totalExperienceYears);
            experienceHolder.setVisibility(View.VISIBLE);
            experienceText.setText(totalExperience);
        } else {
            experienceHolder.setVisibility(View.GONE);
        }

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // The header starts in its expanded form; updateToolbarIcons later fades between the two
        // titles as the app bar scrolls.
        expandedTitleHolder.setVisibility(View.VISIBLE);
        collapsedTitle.setVisibility(View.INVISIBLE);
        toolbar.inflateMenu(R.menu.menu_doctor_profile);
        toolbar.setNavigationIcon(getBackIconRes());
        toolbar.setSubtitleTextColor(ContextCompat.getColor(getContext(), R.color.black));

        titleText.setOnClickListener(toggleSheetListener);
        scheduleTopHolder.setOnClickListener(toggleSheetListener);
        // For these two brand tags the title shows a stub text, matching toggleSheetListener doing
        // nothing for them.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            titleText.setText(R.string.doctor_profile_enroll_stub);
        }

        bottomSheet.setBottomSheetCallback(new SheetStateCallback(this));
        // The sheet starts at progress 0, painting the collapsed colours before any drag callback
        // arrives.
        applyProgress(0);

        appBar = view.findViewById(R.id.doctor_profile_app_bar);
        // The toolbar's minimum height is given to the offset listener, which receives a reference
        // to this fragment.
        int height = toolbar.getMinimumHeight();
        appBar.addOnOffsetChangedListener(new AppBarOffsetListener(this, height));

        // Loads the avatar and binds the header and favourite menu, which needs the toolbar menu
        // inflated above.
        refreshAvatar();
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new DragLockListener(this));

        // Only on a first creation does an "extra_date" argument open the expanded sheet on that
        // day's schedule, so recreation keeps the state the user left instead.
        if (savedInstanceState == null && getArguments().containsKey("extra_date")) {
            Date selectedDate = (Date) getArguments().getSerializable("extra_date");
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            dimBackground.setVisibility(View.VISIBLE);
            // The expanded colours are applied at once, since the sheet is set expanded without a
            // drag.
            applyProgress(1.0f);
            calendar.setSelectedMonth(selectedDate);
            calendar.setSelectedDate(selectedDate);
            calendar.openSchedule();
        }

        return view;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        // No navigation screen code is tied to this fragment.
        return NavigationAction.Screen.NO_CODE;
    }

    @Override
    public boolean shouldShowContent() {
        // Content shows only once both the doctor's info and image are in AppState; some brand
        // tags add further required data.
        boolean shouldShowContent = AppState.getInstance().getFullDoctor(doctorId) != null
                && AppState.getInstance().getImage(doctorId) != null;

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            shouldShowContent = shouldShowContent && AppState.getInstance().beelineProgram != null;
        }

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            // For this brand the subscription program must be loaded and the user status must be
            // past UNDEFINED.
            shouldShowContent = shouldShowContent
                    && AppState.getInstance().subscriptionProgram != null
                    && AppState.getInstance().userStatus != MegatonStatus.UNDEFINED;
        }

        return shouldShowContent;
    }

    @Override
    public boolean canScroll() {
        // The expanded sheet always reports it can scroll. Otherwise the answer depends on whether
        // the app bar's bottom is above its full height, meaning it is partly collapsed; with no
        // app bar yet it is false.
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) return true;
        if (appBar != null) {
            return getResources().getDimension(R.dimen.app_bar_height) > appBar.getBottom();
        } else return false;
    }

    @Override
    public void refresh() {
        // Pull-to-refresh reloads doctor info, flags and countries, reserve state and
        // brand-specific data, and, if the view exists, the calendar's schedule.
        ApiRequests requests = new ApiRequests(getContext());
        requests.loadDoctorInfo(doctorId);
        requests.loadFlagsAndCountries();
        requests.requestReserve(false);
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            requests.loadBeelineGroup();
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            requests.loadMegafonGroup();
            requests.checkMegafonUser();
        }
        if (calendar != null) calendar.requestSchedule();
    }

    @Override
    public void onCalendarReady() {
        // A ready calendar asks the host to refresh.
        callbacks.onRefreshRequested();
    }

    /**
     * Back icon for the expanded header; the scrolled header picks its own in updateToolbarIcons.
     */
    public final int getBackIconRes() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            return R.drawable.ic_arrow_back_long;
        } else {
            return R.drawable.ic_arrow_back_appcolor;
        }
    }

    /**
     * Обработчики кнопки избранного в тулбаре
     */
    public final void bindFavoriteMenu() {
        FullDoctor item = AppState.getInstance().getFullDoctor(doctorId);
        // Does nothing until the toolbar exists and the doctor is in AppState. The listener is
        // replaced on each call, so it follows the favourite flag read at that time.
        if (toolbar != null && item != null) {
            MenuItem actionButton = toolbar.getMenu().findItem(R.id.menu_doctor_profile_favorite);
            if (item.isFavorite()) {
                actionButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        callbacks.onFavoriteAdded(item.favorite);
                        return true;
                    }

                });
            } else {
                actionButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        callbacks.onFavoriteRemoved(doctorId);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Обновляем данные на фрагменте
     */
    public final void bindDoctorInfo() {
        FullDoctor item = AppState.getInstance().getFullDoctor(doctorId);
        if (item != null) {
            // getText on a TextView is not expected to return null, so the collapsed title is in
            // effect always set.
            if (collapsedTitle.getText() != null) {
                collapsedTitle.setText(item.getName());
            }
            expandedTitle.setText(item.getName());
            expandedSubtitle.setText(item.getProfessionsString());

            MenuItem actionButton = toolbar.getMenu().findItem(R.id.menu_doctor_profile_favorite);
            // The favourite button shows only for a logged-in user; its icon depends on the
            // favourite flag, and either a plain icon or one tinted with colorPrimary is chosen by
            // brand tag and skipIconTint.
            if (AppState.getInstance().logged) {
                actionButton.setVisible(true);
                actionButton.setIcon(item.isFavorite()
                        ? (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || skipIconTint
                            ? AppCompatResources.getDrawable(getContext(), R.drawable.ic_favorite)
                            : tintedIcon(R.drawable.doctor_profile_favorite))
                        : (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || skipIconTint
                        ? AppCompatResources.getDrawable(getContext(), R.drawable.ic_favorite_border)
                        : tintedIcon(R.drawable.doctor_profile_not_favorite)));
            } else {
                actionButton.setVisible(false);
            }
            // The click listener is rebound together with the icon so both reflect the same
            // favourite flag.
            bindFavoriteMenu();
        }
    }

    public final void refreshAvatar() {
        // The bitmap may be null before the image loads.
        avatarView.setImageBitmap(AppState.getInstance().getImage(doctorId));
        bindDoctorInfo();
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        // Until content is shown, each relevant event tries again via refreshContent, letting
        // shouldShowContent recheck its conditions; the superclass then handles the event as
        // usual.
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO && !contentShown) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE) || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            if (event == AppState.StateEvent.SUBSCRIPTION && !contentShown) {
                refreshContent(NavigationAction.Screen.NO_CODE);
            }
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            if (event == AppState.StateEvent.IS_MEGATON && !contentShown) {
                refreshContent(NavigationAction.Screen.NO_CODE);
            }
        }
        super.onStateChanged(event, data);
    }

    public final Drawable tintedIcon(int icon) {
        // DrawableCompat.wrap allows tinting on older API levels. From API 23 the theme-aware
        // getColor overload is used with a null theme; below it the older one-argument form.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), icon));
        Resources res = getResources();
        DrawableCompat.setTint(drawable, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? res.getColor(R.color.colorPrimary, null)
                : res.getColor(R.color.colorPrimary));
        return drawable;
    }

    @Override
    public void onScheduleRequested(String scheduledDate, String userDate, String doctorId) {
        // Arguments go to onSlotBooked in the order received, scheduledDate first.
        callbacks.onSlotBooked(scheduledDate, userDate, doctorId);
    }

    @Override
    public void onScheduleSelected(Schedule schedule) {
        callbacks.onScheduleBooked(schedule);
    }

    /**
     * Interpolates each 8-bit channel of two ARGB colours separately, truncating toward zero;
     * ratio 0 gives value1 and 1 gives value2. For alpha 0 to 255 at ratio 0.5: 0 + (int) 127.5 =
     * 127.
     */
    public final int blendColor(float ratio, int value1, int value2) {
        int alpha1 = (value1 >> 24) & 0xff;
        int red1 = (value1 >> 16) & 0xff;
        int green1 = (value1 >> 8) & 0xff;
        int blue1 = value1 & 0xff;

        int alpha2 = (value2 >> 24) & 0xff;
        int red2 = (value2 >> 16) & 0xff;
        int green2 = (value2 >> 8) & 0xff;
        int blue2 = value2 & 0xff;

        int alpha = alpha1 + (int) ((alpha2 - alpha1) * ratio);
        int red = red1 + (int) ((red2 - red1) * ratio);
        int green = green1 + (int) ((green2 - green1) * ratio);
        int blue = blue1 + (int) ((blue2 - blue1) * ratio);

        // Each channel stays within 0..255 for ratios between 0 and 1, so the shifts do not
        // overlap.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Static entry point so helper listeners holding the fragment can apply sheet progress.
     */
    public static void applySheetProgress(DoctorProfileFragment fragment, float offset) {
        fragment.applyProgress(offset);
    }

    /**
     * offset 0 paints the collapsed look and 1 the expanded one. In each pair below the variable
     * named white holds the collapsed colour and black the expanded one, whatever the resources
     * are. Without a context, as when detached, nothing changes.
     */
    public final void applyProgress(float offset) {
        Context context = getContext();
        if (context != null) {
            int white = ContextCompat.getColor(context, R.color.colorAccent);
            int black = ContextCompat.getColor(context, R.color.white);

            // The sheet and dash drawables are loaded once and kept in fields, so each call
            // recolours the same instances instead of creating new ones.
            if (sheetBackground == null) {
                sheetBackground = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bottom_sheet);
            }

            if (sheetBackground != null) {
                sheetBackground.setColor(blendColor(offset, white, black));
            }

            bottomSheetView.setBackground(sheetBackground);
            white = ContextCompat.getColor(context, R.color.white);
            black = ContextCompat.getColor(context, R.color.black);
            titleText.setTextColor(blendColor(offset, white, black));
            scheduleTitle.setTextColor(blendColor(offset, white, black));
            white = ContextCompat.getColor(context, R.color.bottom_sheet_dash_collapsed);
            black = ContextCompat.getColor(context, R.color.colorAccent);

            if (dashBackground == null) {
                dashBackground = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bottom_sheet_dash);
            }

            if (dashBackground != null) {
                dashBackground.setColor(blendColor(offset, white, black));
            }

            dashView.setBackground(dashBackground);
            // The dim backdrop fades from fully transparent to the dim colour as the sheet opens.
            white = ContextCompat.getColor(context, R.color.fully_transparent);
            black = ContextCompat.getColor(context, R.color.dim_background);
            dimBackground.setBackgroundColor(blendColor(offset, white, black));
        }
    }

    /**
     * Any mode other than View.VISIBLE fades out. setFillAfter keeps the final alpha after the
     * animation; the view's visibility flag itself is not changed.
     */
    public static void fadeView(View view, long duration, int mode) {
        AlphaAnimation anim;
        if(mode == View.VISIBLE) {
            anim = new AlphaAnimation(0.0f, 1.0f);
        } else {
            anim = new AlphaAnimation(1.0f, 0.0f);
        }

        anim.setDuration(duration);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public static void updateToolbarIcons(DoctorProfileFragment fragment, boolean scrolled) {
        MenuItem favorite = fragment.toolbar.getMenu().findItem(R.id.menu_doctor_profile_favorite);
        // Assumes the doctor is in AppState; the favourite flag is read without a null check.
        FullDoctor item = AppState.getInstance().getFullDoctor(fragment.doctorId);

        // When scrolled, the collapsed title replaces the expanded one and untinted icons are
        // used; unscrolled restores the expanded header and its own back icon.
        if (scrolled) {
            fragment.toolbar.setNavigationIcon(LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)
                    ? R.drawable.ic_arrow_back_long
                    : R.drawable.ic_arrow_back);
            fadeView(fragment.expandedTitleHolder, 200, View.INVISIBLE);
            fadeView(fragment.collapsedTitle, 200, View.VISIBLE);
        } else {
            fragment.toolbar.setNavigationIcon(fragment.getBackIconRes());
            fadeView(fragment.expandedTitleHolder, 200, View.VISIBLE);
            fadeView(fragment.collapsedTitle, 200, View.INVISIBLE);
        }

        favorite.setIcon(item.isFavorite()
                ? (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || scrolled
                    ? R.drawable.ic_favorite
                    : R.drawable.doctor_profile_favorite)
                : (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) || scrolled
                    ? R.drawable.ic_favorite_border
                    : R.drawable.doctor_profile_not_favorite));
    }

    /**
     * Pages come from the parallel fragments and titles lists, which must be filled to the same
     * length before setAdapter.
     */
    public class TabsAdapter extends FragmentPagerAdapter {

        public final List<DoctorBaseFragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Returning null, with restoreState doing nothing, means the adapter keeps no page
            // state across recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // No restore
        }
    }
}
