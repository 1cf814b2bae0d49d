package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.chat.fragment.CancelRequestDialog;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import host.AppHost;
import ru.valvator.calendar.DayView;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.doctor.EnrollActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.ui.postpone.PostponeActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.ui.user.doctors.FastConsultActivity;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.doctor.utils.view.DoctorCalendar;
import ru.valvator.meltetra.R;

/** J18 the patient's medical card, J14 booking a scheduled appointment, J24/J25 cancelling and postponing it. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** J18: a new card is refused until its name and birthday are valid, then made and chosen for the consult. */
    @Test
    public void newMedicalCardIsCreatedAndChosen() {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PaymentTest.PROMO_PHONE);
        app.click(R.id.fast_consult_pediatrician_button);
        app.until("the medical cards", () -> app.top() instanceof MedicalCardActivity && app.shows("Нурлан Бекенов"));

        app.click(R.id.medical_card_add_fab);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = editTexts(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The name field is left empty and the birthday gets text that is not a date, so both
        // checks fail on the first tap.
        fields.get(1).setText("next spring");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        // The positive button did not close the dialog, so the refused input can still be
        // corrected in the same fields.
        assertTrue(dialog.isShowing());
        // String.valueOf turns a missing error (null) into "null", so a field without an error
        // fails the comparison instead of throwing.
        assertEquals(app.top().getString(R.string.toast_name_not_valid), String.valueOf(fields.get(0).getError()));
        assertEquals(app.top().getString(R.string.date_not_valid), String.valueOf(fields.get(1).getError()));

        // Fields are taken by index from editTexts' tree order: 0 is the name and 1 the birthday,
        // as the two error checks above show.
        fields.get(0).setText("Алихан Бекенов");
        fields.get(1).setText("05.03.2021");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until("the consult for the new card", () -> app.top() instanceof FastConsultActivity);
        assertTrue(!dialog.isShowing());
        // The card just made is expected to be the last one in AppState's list, and its id is
        // stored as text in views.medicalCardId as the chosen card.
        List<MedicalCard> cards = AppState.getInstance().medicalCards;
        MedicalCard made = cards.get(cards.size() - 1);
        assertEquals("Алихан Бекенов", made.name);
        assertEquals(String.valueOf(made.id), AppState.getInstance().views.medicalCardId);

        // Going back home and opening the cards again checks that the new card is still listed and
        // that its birthday is shown in the format it was typed.
        app.top().onBackPressed();
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        app.click(R.id.fast_consult_pediatrician_button);
        app.until("the medical cards", () -> app.top() instanceof MedicalCardActivity && app.shows("Алихан Бекенов"));
        assertTrue(app.texts().toString(), app.shows("05.03.2021"));
    }

    /**
     * J14: a free slot in the doctor's profile, the patient's card, the summary with its price; with
     * too little money the slot is reserved and paid in the web view, and the payment turns it into
     * the consultation, whose chat opens.
     */
    @Test
    public void bookedSlotIsPaidAndBecomesConsultation() throws Exception {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PHONE);
        String user = AppHost.backend.userIdByPhone(PHONE);
        // The balance is read before booking so the end can check that paying through the web view
        // neither charged nor credited the account.
        long balance = AppHost.backend.balance(user);

        String doctor = chooseSlot(app)[0];
        // The summary must name the doctor picked in the list and offer to pay, because this
        // user's balance does not cover the price.
        assertTrue(app.texts().toString(), app.shows(doctor) && app.shows(app.top().getString(R.string.request_pay)));
        tapEnroll(app);
        PaymentTest.payInWebView(app, PHONE);
        assertTrue(AppHost.backend.markPaid(AppHost.backend.lastPaymentId(user)));
        app.until("the consultation's chat", () -> app.top() instanceof ChatActivity);

        List<String> requests = AppHost.backend.requestIds(user);
        String request = requests.get(requests.size() - 1);
        assertEquals("initiated", AppHost.backend.requestStatus(request));
        // The backend keeps the request's card as the name followed by the ISO birthday in
        // parentheses.
        assertEquals("Нурлан Бекенов (1979-01-25)", AppHost.backend.requestMedicalCard(request));
        assertEquals(balance, AppHost.backend.balance(user));
    }

    /** J14: leaving the payment keeps the slot reserved; the profile's reserve banner cancels it. */
    @Test
    public void reserveBannerCancelsHeldSlot() {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PHONE);
        chooseSlot(app);
        tapEnroll(app);
        // The too-small balance sends enroll to the payment page, which holds the slot as
        // reserved.
        app.until("the payment page", () -> app.top() instanceof PaymentActivity);
        // Backing out of the payment and then out of the summary returns to the doctor's profile,
        // which now carries the reserve banner.
        app.top().onBackPressed();
        app.until("the summary", () -> app.top() instanceof EnrollActivity);
        app.top().onBackPressed();
        app.until("the reserve banner", () -> app.top() instanceof DoctorProfileActivity
                && app.top().findViewById(R.id.reserve_view_layout) != null);

        app.click(R.id.reserve_view_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the banner's dialog releases the held slot; the test is done once
        // the banner has gone from the profile.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.until("the banner to go", () -> app.top().findViewById(R.id.reserve_view_layout) == null);
    }

    /**
     * J24: two days ahead, the booked consultation's chat offers to cancel it; once confirmed the
     * request is cancelled and its money refunded, and the chat shows it cancelled and locked.
     */
    @Test
    public void userCancelsBookedConsultation() throws Exception {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, RESCHEDULING_PHONE);
        String user = AppHost.backend.userIdByPhone(RESCHEDULING_PHONE);
        // A slot at least two days ahead keeps the booking more than a day away, so the chat still
        // offers cancelling.
        String request = bookAndPay(app, 2);
        // This balance is read after payment, so a refund must raise it.
        long balance = AppHost.backend.balance(user);

        app.click(R.id.chat_item_request_initiated_cancel_button);
        // The cancel dialog is a fragment found by its tag, and its own yes button is clicked
        // inside the fragment's dialog.
        CancelRequestDialog dialog = (CancelRequestDialog) ((ChatActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag(CancelRequestDialog.TAG);
        app.click(dialog.getDialog().findViewById(R.id.dialog_cancel_request_yes));
        app.until("the notice", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(app.top().getString(R.string.chat_request_cancelled_by_user)));
        assertEquals("canceled_by_user", AppHost.backend.requestStatus(request));
        assertTrue(AppHost.backend.balance(user) > balance);

        app.top().onBackPressed();
        // Back from the notice, the chat must show the cancelled placeholder, hide the action
        // buttons and disable message input.
        app.until("the chat, locked", () -> app.top() instanceof ChatActivity
                && app.top().findViewById(R.id.chat_item_request_initiated_cancel_placeholder).isShown());
        assertTrue(!app.view(R.id.chat_item_request_initiated_button_holder).isShown());
        assertTrue(!app.view(R.id.chat_message_input).isEnabled());
    }

    /**
     * J25: two days ahead, the booked consultation's chat offers to postpone it; a later free slot
     * of the doctor's calendar, confirmed, moves the booking, and the chat shows the new day.
     */
    @Test
    public void userPostponesBookedConsultation() throws Exception {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, RESCHEDULING_PHONE);
        String request = bookAndPay(app, 2);
        // The doctor's name is read before postponing; it goes into the expected chat text below.
        String doctorName = AppState.getInstance().getFullDoctor(AppState.getInstance().consultState.doctorId).getName();

        app.click(R.id.chat_item_request_initiated_postpone_button);
        app.until("the postpone calendar", () -> app.top() instanceof PostponeActivity);
        // The search for a new day starts three days ahead, one day later than the earliest day
        // bookAndPay could have booked.
        DayView day = (DayView) freeDayFrom(app, 3);
        app.click(day);
        app.until("the day's slots", () -> app.top().findViewById(R.id.schedule_item_date) != null);
        TextView slot = firstFree(app.top().getWindow().getDecorView());
        String time = slot.getText().toString();
        app.click(slot);
        app.click(R.id.doctor_calendar_schedule_enroll);
        app.until("the confirmation", () -> app.top().findViewById(R.id.postpone_enroll_button) != null);
        assertTrue(app.texts().toString(), app.shows(time));
        ((CompoundButton) app.view(R.id.postpone_enroll_accept_switch)).setChecked(true);
        app.click(R.id.postpone_enroll_button);

        // The expected chat line fills the postponed-request string with the doctor's name and the
        // new day formatted for the current locale.
        String dayText = LocaleDates.formatDate(day.date, app.top());
        String shown = String.format(app.top().getString(R.string.request_initiated_postponed), doctorName, dayText);
        app.until("the chat with the new day", () -> app.top() instanceof ChatActivity && app.shows(shown));
        String moved = AppState.getInstance().consultState.currentRequest.appointmentTime;
        // The stored time joins the ISO date of the chosen day with the slot's text and seconds,
        // so a slot shown as 14:30 must be stored as that date followed by 14:30:00.
        assertEquals(LocaleDates.isoDate.format(day.date) + " " + time + ":00", moved);
        assertEquals("initiated", AppHost.backend.requestStatus(request));
    }

    /**
     * J24/J25's rule: less than a day before the appointment (a slot the doctor opened for the coming
     * hour) the chat offers neither postponing nor cancelling, and postponing from the menu is
     * refused with a notice.
     */
    @Test
    public void withinADayBookingCannotBePostponedOrCancelled() throws Exception {
        // The time one hour from now is floored to a whole minute: for example, 10:17:42.500 plus
        // one hour becomes 11:17:00.000. The new slot therefore has zero seconds and milliseconds.
        long at = (System.currentTimeMillis() + 3600_000L) / 60_000L * 60_000L;
        AppHost.backend.addSlot("101", at);
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, RESCHEDULING_PHONE);
        Calendar today = Calendar.getInstance();
        Calendar slotDay = Calendar.getInstance();
        slotDay.setTimeInMillis(at);
        // daysAhead is 0 when the new slot falls today. It is 1 when the added hour crosses
        // midnight (for example, at 23:30). The DAY_OF_YEAR values then differ, and that also
        // holds at the turn of the year.
        bookAndPay(app, slotDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? 0 : 1);
        assertEquals(LocaleDates.isoDateTime.format(new Date(at)),
                AppState.getInstance().consultState.currentRequest.appointmentTime);

        assertTrue(app.view(R.id.chat_item_request_initiated_less_than_day).isShown());
        assertTrue(!app.view(R.id.chat_item_request_initiated_button_holder).isShown());
        ((Toolbar) app.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_chat_postpone, 0);
        app.until("the notice", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(app.top().getString(R.string.postpone_forbidden)));
        app.top().onBackPressed();
        app.until("the chat", () -> app.top() instanceof ChatActivity);
    }

    /**
     * The booking tests use the promo user from PaymentTest, whose balance is below a
     * consultation's price, so booking goes through the payment page.
     */
    static final String PHONE = PaymentTest.PROMO_PHONE;
    /** The user of the postpone and cancel tests (seed.json), whose refunds stay apart from the others. */
    static final String RESCHEDULING_PHONE = "77015550303";

    /**
     * From home: books the first doctor's first free slot at least daysAhead days from today and,
     * unless the balance covers it, pays it in the web view (the test marks the payment paid); ends
     * in the consultation's chat. Returns the request's id.
     */
    static String bookAndPay(AppHost app, int daysAhead) throws Exception {
        // The card is fixed for this user. The user id below is also always the rescheduling
        // user's, so callers must have signed in with RESCHEDULING_PHONE.
        chooseSlot(app, daysAhead, "Данияр Омаров");
        tapEnroll(app);
        String user = AppHost.backend.userIdByPhone(RESCHEDULING_PHONE);
        // Enroll leads either to the payment page, when the balance falls short, or straight into
        // the chat, when it covers the price; the payment branch runs only in the first case.
        app.until("the payment or the chat", () -> app.top() instanceof PaymentActivity || app.top() instanceof ChatActivity);
        if (app.top() instanceof PaymentActivity) {
            PaymentTest.payInWebView(app, RESCHEDULING_PHONE);
            assertTrue(AppHost.backend.markPaid(AppHost.backend.lastPaymentId(user)));
        }
        // Waiting for the message input as well as for ChatActivity ensures the chat's views are
        // built before callers click in it.
        app.until("the consultation's chat", () -> app.top() instanceof ChatActivity
                && app.top().findViewById(R.id.chat_message_input) != null);
        // The newest request is taken to be the last id the backend lists for the user.
        List<String> requests = AppHost.backend.requestIds(user);
        return requests.get(requests.size() - 1);
    }

    /**
     * From home: the first doctor of the list, the first free day of the profile's calendar from
     * tomorrow (a slot opened for today may be taken) and its first free slot, then the patient's
     * card; ends on the summary. Returns the doctor's last name and the slot's time.
     */
    static String[] chooseSlot(AppHost app) {
        // One day ahead rather than today, and the card that chooseSlot waits for and taps.
        return chooseSlot(app, 1, "Нурлан Бекенов");
    }

    /** As chooseSlot(app), on the first free day at least daysAhead days from today, for this card. */
    static String[] chooseSlot(AppHost app, int daysAhead, String card) {
        // The list is ready once any doctor row is laid out; the first last-name view found is the
        // doctor chosen.
        app.until("the doctors", () -> app.top().findViewById(R.id.doctor_item_second_name) != null);
        String doctor = ((TextView) app.view(R.id.doctor_item_second_name)).getText().toString();
        app.click(PaymentTest.row(app, doctor));
        app.until("the doctor's profile", () -> app.top() instanceof DoctorProfileActivity);
        app.click(freeDayFrom(app, daysAhead));
        app.until("the day's slots", () -> app.top().findViewById(R.id.schedule_item_date) != null);
        TextView slot = firstFree(app.top().getWindow().getDecorView());
        String time = slot.getText().toString();
        app.click(slot);
        // Enroll is tapped only after the slot is selected, and it leads to the medical card list.
        app.click(R.id.doctor_calendar_schedule_enroll);
        app.until("the medical cards", () -> app.top() instanceof MedicalCardActivity && app.shows(card));
        app.click(PaymentTest.row(app, card));
        // The summary counts as loaded only when it shows the chosen time and the currency sign of
        // the price.
        app.until("the summary", () -> app.top() instanceof EnrollActivity && app.shows(time) && app.shows("₽"));
        return new String[]{doctor, time};
    }

    /**
     * The first free day of the calendar on screen at least daysAhead days from today (in a later
     * month, after tapping on to it).
     */
    static View freeDayFrom(AppHost app, int daysAhead) {
        // The search starts at midnight of today plus daysAhead days, so a day qualifies by its
        // calendar day rather than by the current time of day.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        from.add(Calendar.DAY_OF_MONTH, daysAhead);
        // A one-element array lets the wait condition below hand the found view back out of the
        // lambda.
        View[] day = new View[1];
        app.until("a free day " + daysAhead + " days ahead", () -> {
            View root = app.top().getWindow().getDecorView();
            day[0] = freeDay(root, from.getTime());
            // Months are compared as year*12+month. For example, a shown December of year y
            // (y*12+11) comes before January of y+1 (y*12+12), so the order holds across years.
            // Each failed check taps the calendar's next button once, and the wait condition is
            // then checked again on the next month.
            Calendar shown = calendar(root) == null ? null : calendar(root).calendarView.getCurrentCalendar();
            if (day[0] == null && shown != null && shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH)
                    < from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH)) {
                calendar(root).calendarView.nextButton.performClick();
            }
            return day[0] != null;
        });
        return day[0];
    }

    /**
     * Returns the first DoctorCalendar in the view tree, or null when there is none.
     */
    static DoctorCalendar calendar(View v) {
        if (v instanceof DoctorCalendar) return (DoctorCalendar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DoctorCalendar c = calendar(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    static View freeDay(View v, Date from) {
        // A day is free only when it is enabled, has a click listener and does not lie before the
        // search start.
        if (v instanceof DayView) return v.isEnabled() && v.hasOnClickListeners() && !((DayView) v).date.before(from) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = freeDay(((ViewGroup) v).getChildAt(i), from);
                if (f != null) return f;
            }
        }
        return null;
    }

    static TextView firstFree(View v) {
        // A slot is free when its schedule_item_date view is enabled and visible. When none is
        // free the result is null, and callers fail on it.
        if (v.getId() == R.id.schedule_item_date && v.isEnabled() && v.getVisibility() == View.VISIBLE) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = firstFree(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    static void tapEnroll(AppHost app) {
        ((CompoundButton) app.view(R.id.enroll_accept_switch)).setChecked(true);
        app.click(R.id.enroll_button);
    }

    /**
     * Collects every EditText into out in depth-first child order and returns the same list, so
     * callers can address fields by index.
     */
    static List<EditText> editTexts(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
