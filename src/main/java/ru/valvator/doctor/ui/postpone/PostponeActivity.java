/*
 * Runs the flow for moving a request to another slot. A PostponeCalendarFragment picks a schedule
 * slot, a PostponeEnrollFragment confirms it, and the activity turns their callbacks into
 * ApiRequests calls or further screens. The intent extras extra_doctor_id and extra_request_id
 * identify the doctor and the request. Results of the postpone request arrive as local broadcasts
 * handled by the PostponeReceiver enum, whose receivers reach the current screen through the
 * static activeInstance. Each onStart takes the receivers over from any previous owner, and onStop
 * releases them only if this activity still owns them.
 */
package ru.valvator.doctor.ui.postpone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.ui.license.LicenseFragment;
import app.ui.postpone.click.PostponeBackListener;
import app.ui.postpone.click.PostponeCalendarFragment;
import app.util.AgeFormatter;
import app.format.FragmentEntry;
import app.format.LocaleDates;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.doctor.PendingRequestDialogFragment;
import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.meltetra.R;

public class PostponeActivity extends BaseActivity implements PostponeCalendarFragment.PostponeFragmentListener,
        PostponeEnrollFragment.PostponeEnrollListener, PendingRequestDialogFragment.PendingRequestListener,
        LicenseFragment.LicenseListener, PickerListener {

    /**
     * Every server call of this flow goes through this one ApiRequests instance.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new PostponeBackListener(this));
        // After a recreation the fragment manager restores the fragments and back stack, so the
        // first screen is added only on a fresh start, with the activity's own extras as its
        // arguments.
        if (savedInstanceState != null) return;
        Fragment fragment = new PostponeCalendarFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(R.id.postpone_fragment_container, fragment, PostponeCalendarFragment.TAG);
        fm.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A previous owner that still holds the receivers has them unregistered first, so each
        // receiver is registered only once.
        if (PostponeReceiver.activeInstance != null) {
            PostponeReceiver.unregisterAll();
        }
        PostponeReceiver.activeInstance = this;
        for (PostponeReceiver receiver : PostponeReceiver.values()) {
            // Registration goes through activeInstance, which is this activity after the line
            // above.
            LocalBroadcastManager.getInstance(PostponeReceiver.activeInstance).registerReceiver(receiver.receiver, receiver.filter);
        }

        String doctorId = getIntent().getStringExtra("extra_doctor_id");

        // The doctor's full details are requested only when AppState returns none for this id.
        if (AppState.getInstance().getFullDoctor(doctorId) == null) {
            presenter.loadDoctorInfo(doctorId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Checked because a newer PostponeActivity may already own the receivers after its
        // onStart; unregistering here would then remove its registrations.
        if (PostponeReceiver.activeInstance == this) {
            PostponeReceiver.unregisterAll();
        }
    }

    @Override
    public void postpone(String postponeMessage, String requestId) {
        // The outcome is handled by the PostponeReceiver broadcasts, not returned here.
        presenter.postponeConsultation(requestId, postponeMessage);
    }

    @Override
    public void onBack() {
        // Back pops one pushed screen, such as the enroll or brand screen, and closes the activity
        // only from the first screen.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onScheduleSelected(Schedule schedule) {
        String date;
        try {
            // The slot time is parsed with isoDateTime and reformatted with formatDateTime for
            // display; a value that does not parse is passed on unchanged.
            date = LocaleDates.formatDateTime(
                    LocaleDates.isoDateTime.parse(schedule.scheduleDateTime));
        } catch (ParseException e) {
            date = schedule.scheduleDateTime;
        }
        PostponeEnrollFragment f = PostponeEnrollFragment.newInstance(
                getIntent().getStringExtra("extra_doctor_id"),
                schedule.scheduleId,
                getIntent().getStringExtra("extra_request_id"),
                date);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The calendar is detached rather than removed, and the step goes on the back stack, so
        // popping it reattaches the same calendar fragment with its state.
        fm.addToBackStack((String) null);
        fm.detach(getSupportFragmentManager().findFragmentById(R.id.postpone_fragment_container));
        fm.add(R.id.postpone_fragment_container, f, PostponeEnrollFragment.TAG);
        fm.commit();
    }

    @Override
    public void onScheduleRequested(String doctorId, String countryId, String districtId) {
        // Schedule and appointments are loaded only once the doctor's details are in AppState;
        // otherwise the call does nothing.
        if (AppState.getInstance().getFullDoctor(doctorId) != null) {
            presenter.loadSchedule(doctorId, countryId, districtId);
            presenter.getDoctorAppointments(doctorId, countryId, districtId);
        }
    }

    @Override
    public void onEnrollShown() {
        // AgeFormatter.createBrandConfig supplies the fragment and the tag it is added under; it
        // replaces the current screen and is pushed on the back stack.
        FragmentEntry entry = AgeFormatter.createBrandConfig();
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.addToBackStack((String) null);
        fm.replace(R.id.postpone_fragment_container, entry.fragment, entry.title);
        fm.commit();
    }

    @Override
    public void onRegistrationRequired() {
        // Short user info is loaded only if none is held, while flags and countries are loaded on
        // every call.
        if (AppState.getInstance().userInfo == null) {
            presenter.loadShortInfo();
        }
        presenter.loadFlagsAndCountries();
    }

    @Override
    public void onLoginRequired() {
        LoginOrRegisterActivity.startAsOverlay(this);
    }

    @Override
    public void onCancel() {

        // A logged-in user gets the pending-request dialog, shown only if none with its tag is
        // already present, so repeated cancels do not stack dialogs; otherwise the login screen
        // opens.
        if (AppState.getInstance().logged) {
            DialogFragment dialog = new PendingRequestDialogFragment();
            if (getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG) == null) {
                dialog.show(getSupportFragmentManager(), PendingRequestDialogFragment.TAG);
            }
        } else {
            LoginOrRegisterActivity.start(this);
        }
    }

    @Override
    public void onLicenseAccepted() {
        LicenseActivity.start(this);
    }

    @Override
    public void onDoctorMissing() {
        presenter.loadDoctorInfo(getIntent().getStringExtra("extra_doctor_id"));
    }

    @Override
    public void onRequestConfirmed(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        // The four values are passed on unchanged, with the doctor id from the intent added last.
        presenter.sendNotWorkingDoctorRequest(firstValue, secondValue, thirdValue, fourthValue,
                getIntent().getStringExtra("extra_doctor_id"));
    }

    @Override
    public void onValuePicked(String value) {

    }

    @Override
    public void onIndexPicked(int index) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // setTitle(int) treats the index as a string resource id, not as a number to print.
            toolbar.setTitle(index);
        }
    }

    /**
     * Each constant pairs a receiver with its filter, so onStart and unregisterAll can loop over
     * values(). Both filters match the same action, so one broadcast reaches both receivers.
     */
    public enum PostponeReceiver {
        POSTPONE_ENROLL(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // Either answer of the server closes the activity; a failed transport keeps it
                // open, with the request button enabled again, so the user can retry.
                PostponeReceiver.activeInstance.finish();
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                PostponeReceiver.activeInstance.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.postpone_request")),
        POSTPONE_ENROLL_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // activeInstance is non-null whenever a receiver is registered, because onStart
                // sets it before registering and unregisterAll clears it only after unregistering.
                Fragment fragment = PostponeReceiver.activeInstance.getSupportFragmentManager().findFragmentById(R.id.postpone_fragment_container);
                // The button is re-enabled only if the enroll step is the fragment now in the
                // container and its view has been bound.
                if (fragment instanceof PostponeEnrollFragment) {
                    Button mRequestButton = ((PostponeEnrollFragment) fragment).mRequestButton;
                    if (mRequestButton != null) {
                        mRequestButton.setEnabled(true);
                    }
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.postpone_request"));

        /**
         * The activity that currently owns the registrations; null when none does.
         */
        public static PostponeActivity activeInstance;

        private PostponeReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        /**
         * Unregisters every receiver through activeInstance's LocalBroadcastManager and then
         * clears it, so it must be called while activeInstance is set.
         */
        public static void unregisterAll() {
            for (PostponeReceiver receiver : PostponeReceiver.values()) {
                LocalBroadcastManager.getInstance(activeInstance).unregisterReceiver(receiver.receiver);
            }
            activeInstance = null;
        }
    }
}
