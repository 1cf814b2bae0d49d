/*
 * A compound view for booking with one doctor. It shows a month calendar that marks days with
 * visible slots, and, after a marked day is tapped, a four-column grid of that day's time slots.
 * All schedule data is read from the doctor record cached in AppState. setSelectedMonth redraws
 * the month from that cache and asks the CalendarListener for the month's schedule, so
 * updateCalendar has to run again once the cache changes. Day taps go through setSelectedDate and
 * showSchedule to slide the slot panel in, and the back button slides it out again. initialize
 * must run first, because requestSchedule and onDetachedFromWindow call the listener without a
 * null check.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.calendar.CalendarMonthListener;
import app.core.calendar.DayDecorator;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.doctor.list.ui.CalendarClearClickListener;
import app.doctor.list.ui.CalendarSelectClickListener;
import app.doctor.list.ui.OnScheduleSelectedListener;

import ru.valvator.calendar.CustomCalendarView;
import ru.valvator.calendar.DayView;
import ru.valvator.doctor.utils.pojo.auxiliary.ScheduleDate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointment;
import ru.valvator.meltetra.R;

public class DoctorCalendar extends LinearLayout implements OnScheduleSelectedListener
{
	
	/**
	 * Callbacks to the host view. onScheduleRequested receives the month as 1-based text, so April
	 * is "4", as built in requestSchedule.
	 */
	public interface CalendarListener
	{
		void onViewDetached();

		void onScheduleRequested(String doctorId, String month, String year);

		void onScheduleSelected(Schedule schedule);

		void onCalendarReady();
	}
	
	public View rootView;
	public CustomCalendarView calendarView;
	public TextView scheduleTitle;
	public ViewGroup calendarLayout;
	public ViewGroup scheduleLayout;
	public RecyclerView scheduleList;
	public Button enrollButton;
	public View backButton;
	/**
	 * Read from the styled attributes in the constructor, and stays 0 when no AttributeSet is
	 * passed.
	 */
	public int accentColor;
	
	/**
	 * Day-of-month numbers as unpadded text, such as "7", for days in the shown month that have a
	 * visible slot. It is replaced as a whole on each setDayDecorators call.
	 */
	public Set<String> decoratedDays = new HashSet<>();
	
	/**
	 * Tapped day cut to midnight by setSelectedDate. While it is null, showSchedule does nothing.
	 */
	public Date selectedDate;
	/**
	 * A date inside the displayed month: today's date for the current month, otherwise the 1st.
	 */
	public Date currentMonth;
	public String doctorId;
	
	public GradientDrawable selectedDayDrawable;
	
	public CalendarListener listener;
	public ViewGroup fewSlotsHolder;
	public TextView fewSlotsTitle;
	public Button fewSlotsButton;

	/**
	 * Created by the first updateScheduleList call that finds the doctor, and reused after that.
	 */
	public ScheduleAdapter scheduleAdapter;
	
	public DoctorCalendar(Context context)
	{
		this(context, null);
	}

	public DoctorCalendar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoctorCalendar, 0, 0);
			TypedValue value = new TypedValue();
			int defaultColor;
			// The default colour is the theme accent. Older platforms look up the app's own
			// colorAccent attribute instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
				defaultColor = value.data;
			}
			else
			{
				// Older platforms: look up the app's own colorAccent attribute, else use the color resource
				int identifier = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName());
				defaultColor = identifier != 0 && context.getTheme().resolveAttribute(identifier, value, true) ? value.data
						: ContextCompat.getColor(context, R.color.colorAccent);
			}
			// Index 0 is the first entry of R.styleable.DoctorCalendar; the theme accent is the
			// fallback.
			accentColor = a.getColor(0, defaultColor);
			// Returns the TypedArray to the framework, so it must not be read after this line.
			a.recycle();
		}
		// With attachToRoot set to true, inflate returns this view itself, so rootView is this
		// layout.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.doctor_calendar, this, true);
		calendarView = rootView.findViewById(R.id.doctor_calendar_view);
		scheduleTitle = rootView.findViewById(R.id.doctor_calendar_schedule_title);
		calendarLayout = rootView.findViewById(R.id.doctor_calendar_layout);
		scheduleLayout = rootView.findViewById(R.id.doctor_schedule_layout);
		scheduleList = rootView.findViewById(R.id.doctor_calendar_schedule_list);
		enrollButton = rootView.findViewById(R.id.doctor_calendar_schedule_enroll);
		enrollButton.setOnClickListener(new CalendarSelectClickListener(this));
		backButton = rootView.findViewById(R.id.doctor_calendar_schedule_back);
		// The back button and the schedule title both return to the month view.
		backButton.setOnClickListener(backClickListener);
		scheduleTitle.setOnClickListener(backClickListener);
		// Slot cells are laid out four to a row.
		scheduleList.setLayoutManager(new GridLayoutManager(getContext(), 4));
		fewSlotsHolder = rootView.findViewById(R.id.doctor_calendar_few_slots_holder);
		fewSlotsTitle = rootView.findViewById(R.id.doctor_calendar_few_slots_title);
		fewSlotsButton = rootView.findViewById(R.id.doctor_calendar_few_slots_button);
	}

	/**
	 * Instance initializers run before the constructor body, so this field is set by the time the
	 * constructor attaches it. It relies on scheduleAdapter having been created by
	 * updateScheduleList, and it hides the enroll button until another slot is picked.
	 */
	public OnClickListener backClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showCalendar();
			scheduleAdapter.deselectSchedule();
			setSelectedDate(null);
			enrollButton.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Only the first call, while currentMonth is null, selects today's month, which draws it and
	 * requests its schedule. Later calls keep the month already on screen.
	 */
	public void initialize(String doctorId, CalendarListener listener)
	{
		this.doctorId = doctorId;
		this.listener = listener;
		if (currentMonth == null)
		{
			setSelectedMonth(new Date(System.currentTimeMillis()));
		}
	}
	
	/**
	 * currentMonth must already be set, so initialize runs before this. Overflow dates are turned
	 * on for the first refresh only, then turned off for later redraws.
	 */
	public void setupCalendar()
	{
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(currentMonth);
		calendarView.setFirstDayOfWeek(Calendar.MONDAY);
		calendarView.setShowOverflowDate(true);
		calendarView.refreshCalendar(currentCalendar);
		calendarView.setMonthSwitchButtonColor(accentColor);
		calendarView.setShowOverflowDate(false);
		calendarView.setCalendarListener(new CalendarMonthListener()
		{
			public final DateFormat dayFormat = new SimpleDateFormat("d", LocaleDates.currentLocale());

			@Override
			public void onMonthChanged(Date dateClicked)
			{
				Calendar tempCalendar = new GregorianCalendar();
				tempCalendar.setTimeInMillis(dateClicked.getTime());
				Calendar currentCalendar = new GregorianCalendar();
				boolean currentMonth = currentCalendar.get(Calendar.MONTH) == tempCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR);
				if (currentMonth)
				{
					int date = currentCalendar.get(Calendar.DATE);
					tempCalendar.set(Calendar.DATE, date);
				}
				else tempCalendar.set(Calendar.DATE, 1);
				setSelectedMonth(tempCalendar.getTime());
			}
			
		});
	}
	/**
	 * Redraws from cached data only. A count of "0" hides the calendar. If the month is not yet
	 * cached, the loading indicator shows and no days are marked. The few-slots banner follows
	 * countScheduleInPeriod.
	 */
	public void updateCalendar()
	{
		FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
		// Calendar.MONTH is 0-based, so 1 is added: April, which is 3, becomes 4 in the cache key.
		ScheduleDate scheduleDate = new ScheduleDate(calendarView.getCurrentCalendar().get(Calendar.MONTH) + 1, calendarView.getCurrentCalendar().get(Calendar.YEAR));
		if (doctor != null && doctor.scheduleMap != null)
		{
			if (doctor.countSchedule.equals("0"))
			{
				calendarView.setVisibility(View.GONE);
				
			}
			else
			{
				calendarView.setVisibility(View.VISIBLE);
				if (isScheduleLoaded(doctor))
				{
					calendarView.setLoadingVisibility(View.GONE);
					// isScheduleLoaded has already confirmed that this month key is in the map.
					setDayDecorators(new ArrayList<>(doctor.scheduleMap.get(scheduleDate)));
				}
				else
				{
					calendarView.setLoadingVisibility(View.VISIBLE);
					setDayDecorators(new ArrayList<>());
				}
			}
			
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(currentMonth);
		// Refreshing with currentMonth keeps the widget on the month this view tracks.
		calendarView.refreshCalendar(calendar);

		FullDoctor d = AppState.getInstance().getFullDoctor(doctorId);
		if (d != null)
		{
			// The banner shows when the period has no slots. Its title says there are no slots at
			// all when countSchedule is also "0".
			if (d.countScheduleInPeriod.equals("0"))
			{
				fewSlotsHolder.setVisibility(View.VISIBLE);
				if (d.countSchedule.equals("0"))
				{
					fewSlotsTitle.setText(getContext().getString(R.string.doctor_calendar_no_slots_title));
				}
				else
				{
					fewSlotsTitle.setText(getContext().getString(R.string.doctor_calendar_few_slots_title));
				}
				fewSlotsButton.setOnClickListener(new CalendarClearClickListener(this));
			}
			else
			{
				fewSlotsHolder.setVisibility(View.GONE);
			}
		}
		// Keeps an open slot list in step with the data just drawn.
		if (selectedDate != null) updateScheduleList();
	}
	public Date getCurrentDate()
	{
		return selectedDate;
	}
	
	public Date getCurrentMonth()
	{
		return currentMonth;
	}
	
	/**
	 * Collects the selected day's slots that are marked to be shown, filling parsedTime on each
	 * one. A slot whose time fails to parse is skipped. If the month is not cached, the list is
	 * empty. selectedDate must be set first.
	 */
	public final void updateScheduleList()
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(selectedDate);
		// Unpadded day number as text, for example "5" for 5 May, compared as a string with
		// Schedule.day.
		String selectedDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
		if (doctor != null)
		{
			List<Schedule> list = new ArrayList<>();
			List<UserAppointment> appointments = new ArrayList<>();
			if (isScheduleLoaded(doctor))
			{
				ScheduleDate scheduleDate = new ScheduleDate(calendarView.getCurrentCalendar().get(Calendar.MONTH) + 1, calendarView.getCurrentCalendar().get(Calendar.YEAR));

				// When the user is not logged in, the month may have no appointment entry, so this
				// can be null. onBindViewHolder checks for that.
				appointments = doctor.appointmentMap.get(scheduleDate);
				for (Schedule s : doctor.scheduleMap.get(scheduleDate))
				{
					String day = s.day;
					if (s.isShouldBeShown() && selectedDate != null)
					{
						if (day.equals(selectedDay))
						{
							try
							{
								s.parsedTime = LocaleDates.isoDateTime.parse(s.scheduleDateTime);
							}
							catch (ParseException e) {continue;}
							list.add(s);
						}
					}
				}
			}
			if (scheduleList != null)
			{
				// The first call creates the adapter. Later calls swap the lists and redraw the
				// whole grid.
				if (scheduleAdapter == null)
				{
					scheduleAdapter = new ScheduleAdapter(getContext(), list, appointments, this);
					scheduleList.setAdapter(scheduleAdapter);
				}
				else
				{
					scheduleAdapter.schedules = list;
					scheduleAdapter.appointments = appointments;
					scheduleAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Formatting and re-parsing with the ISO date pattern drops the time of day, and then the slot
	 * list is rebuilt. Null clears the selection without touching the list, and a parse failure
	 * also leaves it null.
	 */
	public void setSelectedDate(Date date)
	{
		if (date == null)
		{
			selectedDate = null;
			return;
		}
		try
		{
			selectedDate = LocaleDates.isoDate.parse(LocaleDates.isoDate.format(date));
			if (selectedDate != null)
			{
				updateScheduleList();
			}
		}
		catch (ParseException e)
		{
			selectedDate = null;
		}
	}
	
	/**
	 * Draws the month from cache first, then asks the listener to load it.
	 */
	public void setSelectedMonth(Date date)
	{
		currentMonth = date;
		updateCalendar();
		requestSchedule();
	}

	/**
	 * Opens the slot panel only while the month view is showing, so repeated calls don't replay
	 * the animation.
	 */
	public void openSchedule()
	{
		if (calendarLayout.getVisibility() == View.VISIBLE)
		{
			showSchedule();
		}
	}

	/**
	 * Slides the month out to the left and the slots in from the right, with the title set to the
	 * selected date.
	 */
	public final void showSchedule()
	{
		if (selectedDate == null) return;
		String date = LocaleDates.formatDate(selectedDate, scheduleTitle.getContext());
		Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.disapear_to_left);
		calendarLayout.startAnimation(exitAnim);
		calendarLayout.setVisibility(View.INVISIBLE);
		Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.appear_from_right);
		scheduleLayout.startAnimation(enterAnim);
		scheduleLayout.setVisibility(View.VISIBLE);
		scheduleTitle.setText(date);
	}
	/**
	 * Always animates, even if the month view is already showing. resetToCalendar checks
	 * visibility first.
	 */
	public final void showCalendar()
	{
		Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.disappear_to_right);
		scheduleLayout.startAnimation(exitAnim);
		scheduleLayout.setVisibility(View.INVISIBLE);
		Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.appear_from_left);
		calendarLayout.startAnimation(enterAnim);
		calendarLayout.setVisibility(View.VISIBLE);
	}

	public void resetToCalendar()
	{
		if (calendarLayout.getVisibility() == View.INVISIBLE)
		{
			showCalendar();
		}
	}

	/**
	 * The month comes from the widget, not from currentMonth, and is 1-based. A null listener
	 * throws here.
	 */
	public void requestSchedule()
	{
		listener.onScheduleRequested(doctorId, String.valueOf(calendarView.getCurrentCalendar().get(Calendar.MONTH) + 1), String.valueOf(calendarView.getCurrentCalendar().get(Calendar.YEAR)));
	}

	/**
	 * Builds a white circle with a 5-pixel accent ring, sized to the smaller side of the cell, so
	 * 48×40 gives 40×40. The cell must already be laid out, or both sides are 0.
	 */
	public final void styleSelectedDay(DayView dayView)
	{
		selectedDayDrawable = new GradientDrawable();
		selectedDayDrawable.setShape(GradientDrawable.OVAL);
		selectedDayDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
		selectedDayDrawable.setStroke(5, accentColor);
		int height = dayView.getHeight();
		int width = dayView.getWidth();
		selectedDayDrawable.setSize(Math.min(height, width), Math.min(height, width));
	}

	/**
	 * One cell per slot of the selected day. The outer view assigns schedules and appointments
	 * directly, then calls notifyDataSetChanged.
	 */
	public static class ScheduleAdapter extends RecyclerView.Adapter implements ScheduleHost
	{
		public final Context context;
		public final OnScheduleSelectedListener selectionListener;
		public List<Schedule> schedules;
		public List<UserAppointment> appointments;
		public Schedule selectedSchedule;

		public ScheduleAdapter(Context context, List<Schedule> schedules, List<UserAppointment> appointments, OnScheduleSelectedListener selectionListener)
		{
			super();
			this.context = context;
			this.schedules = schedules;
			this.appointments = appointments;
			this.selectionListener = selectionListener;
		}

		/**
		 * Redraws only the cell that was highlighted. If that slot is no longer in the list,
		 * nothing is redrawn.
		 */
		void deselectSchedule()
		{
			int index = -1;
			if (selectedSchedule != null)
			{
				index = schedules.indexOf(selectedSchedule);
			}
			this.selectedSchedule = null;
			if (index != -1)
			{
				notifyItemChanged(index);
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule, parent, false);
			return new ScheduleViewHolder(layout, this);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position)
		{
			ScheduleViewHolder holder = (ScheduleViewHolder) rawHolder;
			Schedule schedule = schedules.get(position);
			if (schedule != null)
			{
				holder.itemView.setVisibility(View.VISIBLE);

				try
				{
					// Uses parsedTime when updateScheduleList has filled it, otherwise parses the
					// raw text.
					Date time = schedule.parsedTime == null ? LocaleDates.isoDateTime.parse(schedule.scheduleDateTime) : schedule.parsedTime;
					String timeString = LocaleDates.time.format(time);
					holder.dateText.setText(timeString);
					// Status "1" slots are enabled. A slot whose time matches an appointment gets
					// the normal colour. Otherwise the slot equal to selectedSchedule is drawn
					// selected in white.
					if (schedule.status.equals("1"))
					{
						boolean is_appointments = false;
						if (appointments != null)
						{
							for (UserAppointment appointment : appointments)
							{
								// An appointment matches only when its time text equals the slot's
								// time text exactly.
								if (appointment.appointmentTime.equals(schedule.scheduleDateTime))
								{
									is_appointments = true;
									break;
								}
							}
						}
						if (is_appointments)
						{
							holder.dateText.setTextColor(ContextCompat.getColor(context, getSlotTextColor()));
							holder.dateText.setEnabled(true);
						}
						else if (schedule.equals(selectedSchedule))
						{
							holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
							holder.dateText.setEnabled(true);
							holder.dateText.setSelected(true);
						}
						else
						{
							holder.dateText.setTextColor(ContextCompat.getColor(context, getSlotTextColor()));
							holder.dateText.setEnabled(true);
							holder.dateText.setSelected(false);
						}
					}
					else if (schedule.status.equals("2"))
					{
						// Status "2" slots are disabled. Their text is white under one brand tag
						// and half grey otherwise.
						holder.dateText.setTextColor(ContextCompat.getColor(context, LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) ? R.color.white : R.color.half_gray));
						holder.dateText.setEnabled(false);
						holder.dateText.setSelected(false);
					}
				}
				catch (ParseException ignored)
				{
					// A time that cannot be parsed is shown as raw text.
					holder.dateText.setText(schedule.scheduleDateTime);
				}
			}
			else
			{
				// A null slot keeps its cell but hides it, so the grid positions don't shift.
				holder.itemView.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Returns a colour resource id, which callers resolve with ContextCompat.getColor.
		 */
		public final int getSlotTextColor()
		{
			return LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) ? R.color.black : R.color.colorPrimary;
		}

		@Override
		public int getItemCount()
		{
			// schedules must not be null. updateScheduleList always passes a list.
			return schedules.size();
		}

		public static class ScheduleViewHolder extends RecyclerView.ViewHolder
		{
			public final View itemView;
			public final TextView dateText;
			public final ScheduleHost host;

			public ScheduleViewHolder(View itemView, ScheduleHost host)
			{
				super(itemView);
				this.itemView = itemView;
				dateText = itemView.findViewById(R.id.schedule_item_date);
				this.host = host;
				// Reads the holder's current position and ignores NO_POSITION. host is cast back
				// to ScheduleAdapter, so only that adapter may be passed in. The whole grid is
				// redrawn so the old highlight clears.
				dateText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) return;
						ScheduleAdapter adapter = (ScheduleAdapter) host;
						adapter.selectedSchedule = adapter.schedules.get(position);
						adapter.selectionListener.onScheduleSelected(adapter.selectedSchedule);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Has no methods. It only types the holder's host.
	 */
	public interface ScheduleHost
	{
	}

	/**
	 * The title switches to the slot's date and time from parsedTime, which updateScheduleList
	 * filled in, and the enroll button appears.
	 */
	@Override
	public void onScheduleSelected(Schedule schedule)
	{
		String formattedDate = LocaleDates.formatDateTime(schedule.parsedTime);
		scheduleTitle.setText(formattedDate);
		this.enrollButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces decoratedDays with the month's visible days, installs a single decorator and
	 * redraws the month so it takes effect.
	 */
	private void setDayDecorators(List<Schedule> list)
	{
		decoratedDays = new HashSet<>();
		Set<String> withAppointments = new HashSet<>();
		for (Schedule schedule : list)
		{
			if (schedule.isShouldBeShown()) decoratedDays.add(schedule.day);
			if (schedule.isMy && schedule.status.equals("2")) withAppointments.add(schedule.day);
		}
		List<DayDecorator> decorators = new ArrayList<>();
		decorators.add(new DayDecorator()
		{

			public final DateFormat dayFormat = new SimpleDateFormat("d", LocaleDates.currentLocale());

			// A day with free slots is marked in the accent colour, and a tap opens its slots.
			@Override
			public void decorate(final DayView dayView)
			{
				// The cell's date is formatted to its day of month, so 9 June gives "9", to look
				// it up in decoratedDays.
				if (decoratedDays.contains(dayFormat.format(dayView.getDate())))
				{
					dayView.setTextColor(accentColor);
					dayView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Stores the tapped day and builds its slots before the panel slides
							// in, so the panel opens with the list already filled.
							setSelectedDate(dayView.getDate());
							showSchedule();
						}
					});
				}
			}
		});
        calendarView.setDecorators(decorators);
		calendarView.refreshCalendar(calendarView.getCurrentCalendar());
	}
	/**
	 * A logged-in user needs both slots and appointments cached for the month. Without
	 * appointments, the month stays in the loading state.
	 */
	public final boolean isScheduleLoaded(FullDoctor fullDoctor)
	{
		ScheduleDate scheduleDate = new ScheduleDate(calendarView.getCurrentCalendar().get(Calendar.MONTH) + 1, calendarView.getCurrentCalendar().get(Calendar.YEAR));
		boolean is_s = fullDoctor.scheduleMap.containsKey(scheduleDate);
		boolean is_a = fullDoctor.appointmentMap.containsKey(scheduleDate) || !AppState.getInstance().logged;
		return is_s && is_a;
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Assumes initialize has set the listener.
		listener.onViewDetached();
	}

	/**
	 * Only stores the id. The next updateCalendar or requestSchedule uses it.
	 */
	public void setDoctorId(String id)
	{
		this.doctorId = id;
	}
}
