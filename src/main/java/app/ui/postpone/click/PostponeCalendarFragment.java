/*
 * Shows a doctor's schedule calendar for moving an appointment and relays the calendar's callbacks
 * to the host activity. The doctor id comes from the fragment arguments. The month shown is kept
 * in selectedDate, which comes from saved state, from the retained field captured when the
 * calendar view detaches, or from today. While attached, AppState events rebuild the calendar when
 * full info for this doctor arrives and refresh it when schedules change.
 */
package app.ui.postpone.click;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.util.Date;

import app.chat.call.BaseCallFragment;
import app.doctor.data.AppState;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.view.DoctorCalendar;
import ru.valvator.meltetra.R;

/**
 * Отображает календарь переноса приёма
 */
public class PostponeCalendarFragment extends BaseCallFragment implements DoctorCalendar.CalendarListener, AppState.StateListener {

    @SuppressWarnings("unused")
    public static final String TAG = PostponeCalendarFragment.class.getName();
    public PostponeFragmentListener listener;
    public String doctorId;
    public DoctorCalendar calendar;
    public Date selectedDate;

    @Override
    public void onScheduleRequested(String scheduleId, String explain, String jobId) {
        listener.onScheduleRequested(scheduleId, explain, jobId);
    }

    @Override
    public void onCalendarReady() {
        // When the calendar reports it is ready, the host receives onCancel.
        listener.onCancel();
    }

    @Override
    public void onViewDetached() {
        // Captures the month on screen as the view detaches. Because the instance is retained, the
        // next onCreateView reopens that same month.
        this.selectedDate = calendar.getCurrentMonth();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppState.getInstance().listeners.add(this);
        // The host must implement the listener. Any other context fails at once with a
        // RuntimeException, because every relay method calls the listener without a null check.
        if (context instanceof PostponeFragmentListener)
            listener = (PostponeFragmentListener) context;
        else
            throw new RuntimeException(context + " must implement OnPostponeFragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        doctorId = getArguments().getString("extra_doctor_id");
        notifyCallAction(R.string.postpose_title);
        // A saved month takes priority over the retained field. Its epoch millis stored under
        // extra_chosen replace selectedDate.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_chosen")) {
            selectedDate = new Date(savedInstanceState.getLong("extra_chosen"));
        }
        if (selectedDate == null) selectedDate = new Date(System.currentTimeMillis());
        // NOTE: trancate fractional time part
        try {
            // The date is formatted with LocaleDates.isoDate and parsed back, so only the fields
            // that format writes survive. On a ParseException, selectedDate keeps its untruncated
            // value.
            selectedDate = LocaleDates.isoDate.parse(LocaleDates.isoDate.format(selectedDate));
        } catch (ParseException ignored) {
        }

        View rootView = inflater.inflate(R.layout.fragment_postpone, container, false);
        calendar = (DoctorCalendar) rootView.findViewById(R.id.postpone_calendar);
        calendar.initialize(doctorId, this);
        if (selectedDate != null) calendar.setSelectedMonth(selectedDate);
        calendar.setupCalendar();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The month is stored as epoch millis under extra_chosen, the key onCreateView reads back.
        // Nothing is stored before the calendar exists.
        if (calendar != null && calendar.getCurrentMonth() != null)
            outState.putLong("extra_chosen", calendar.getCurrentMonth().getTime());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (calendar != null) {
            // Refreshed on every start, so schedule changes made while the fragment was stopped
            // are shown.
            calendar.updateCalendar();
        }
    }

    @Override
    public void onScheduleSelected(Schedule schedule) {
        listener.onScheduleSelected(schedule);
    }
    @Override
    public void onStateChanged(AppState.StateEvent type, Bundle extras) {
        switch (type) {
            case FULL_DOCTOR_INFO: {
                String id = extras.getString("extra_id");
                // Only an event for this fragment's doctor rebuilds the calendar. A null id or
                // another doctor's id is ignored.
                if (id != null && id.equals(doctorId)) {
                    calendar.setupCalendar();
                }
            } break;
            case SCHEDULE:
                // calendar may still be null here; the event can arrive before onCreateView has
                // created it.
                if (calendar != null) calendar.updateCalendar();
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public interface PostponeFragmentListener {
        void onCancel();

        void onScheduleRequested(String scheduleId, String explain, String jobId);

        void onScheduleSelected(Schedule selectedItem);
    }
}
