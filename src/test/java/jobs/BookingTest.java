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
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import app.doctor.data.AppState;
import host.AppHost;
import ru.valvator.calendar.DayView;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.doctor.EnrollActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.ui.user.doctors.FastConsultActivity;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.meltetra.R;

/** J18 the patient's medical card, J14 booking a scheduled appointment. */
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
        fields.get(1).setText("next spring");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(dialog.isShowing());
        assertEquals(app.top().getString(R.string.toast_name_not_valid), String.valueOf(fields.get(0).getError()));
        assertEquals(app.top().getString(R.string.date_not_valid), String.valueOf(fields.get(1).getError()));

        fields.get(0).setText("Алихан Бекенов");
        fields.get(1).setText("05.03.2021");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until("the consult for the new card", () -> app.top() instanceof FastConsultActivity);
        assertTrue(!dialog.isShowing());
        List<MedicalCard> cards = AppState.getInstance().medicalCards;
        MedicalCard made = cards.get(cards.size() - 1);
        assertEquals("Алихан Бекенов", made.name);
        assertEquals(String.valueOf(made.id), AppState.getInstance().views.medicalCardId);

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
        long balance = AppHost.backend.balance(user);

        String doctor = chooseSlot(app)[0];
        assertTrue(app.texts().toString(), app.shows(doctor) && app.shows(app.top().getString(R.string.request_pay)));
        tapEnroll(app);
        PaymentTest.payInWebView(app, PHONE);
        assertTrue(AppHost.backend.markPaid(AppHost.backend.lastPaymentId(user)));
        app.until("the consultation's chat", () -> app.top() instanceof ChatActivity);

        List<String> requests = AppHost.backend.requestIds(user);
        String request = requests.get(requests.size() - 1);
        assertEquals("initiated", AppHost.backend.requestStatus(request));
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
        app.until("the payment page", () -> app.top() instanceof PaymentActivity);
        app.top().onBackPressed();
        app.until("the summary", () -> app.top() instanceof EnrollActivity);
        app.top().onBackPressed();
        app.until("the reserve banner", () -> app.top() instanceof DoctorProfileActivity
                && app.top().findViewById(R.id.reserve_view_layout) != null);

        app.click(R.id.reserve_view_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.until("the banner to go", () -> app.top().findViewById(R.id.reserve_view_layout) == null);
    }

    static final String PHONE = PaymentTest.PROMO_PHONE;

    /**
     * From home: the first doctor of the list, the first free day of the profile's calendar and its
     * first free slot, then the patient's card; ends on the summary. Returns the doctor's last name
     * and the slot's time.
     */
    static String[] chooseSlot(AppHost app) {
        app.until("the doctors", () -> app.top().findViewById(R.id.doctor_item_second_name) != null);
        String doctor = ((TextView) app.view(R.id.doctor_item_second_name)).getText().toString();
        app.click(PaymentTest.row(app, doctor));
        app.until("the free days", () -> app.top() instanceof DoctorProfileActivity && freeDay(app.top().getWindow().getDecorView()) != null);
        app.click(freeDay(app.top().getWindow().getDecorView()));
        app.until("the day's slots", () -> app.top().findViewById(R.id.schedule_item_date) != null);
        TextView slot = firstFree(app.top().getWindow().getDecorView());
        String time = slot.getText().toString();
        app.click(slot);
        app.click(R.id.doctor_calendar_schedule_enroll);
        app.until("the medical cards", () -> app.top() instanceof MedicalCardActivity && app.shows("Нурлан Бекенов"));
        app.click(PaymentTest.row(app, "Нурлан Бекенов"));
        app.until("the summary", () -> app.top() instanceof EnrollActivity && app.shows(time) && app.shows("₽"));
        return new String[]{doctor, time};
    }

    static View freeDay(View v) {
        if (v instanceof DayView) return v.isEnabled() && v.hasOnClickListeners() ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = freeDay(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    static TextView firstFree(View v) {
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

    static List<EditText> editTexts(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
