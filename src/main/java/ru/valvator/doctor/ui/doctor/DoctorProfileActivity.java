/*
 * Shows one doctor's profile and drives booking from it. onCreate reads the doctor id from the
 * intent and, on first creation only, adds DoctorProfileFragment with that id and an optional
 * date. Replies to ApiRequests calls arrive as local broadcasts handled by the
 * DoctorProfileReceiver enum. All of its receivers reach the screen through one static
 * activeActivity, which onStart sets and registers and onStop clears. Booking a slot stores the
 * schedule, may first run a brand-specific subscription check, and then opens MedicalCardActivity
 * with request code 7. A RESULT_OK for that code opens EnrollActivity for the stored slot.
 */
package ru.valvator.doctor.ui.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.consult.ui.ReserveCancelDialog;
import app.doctor.profile.CertificateListFragment;
import app.doctor.profile.DoctorProfileFragment;
import app.doctor.profile.DoctorResolutionsFragment;
import app.format.LocaleDates;
import app.format.LocaleDates.Brand;
import app.format.MegatonStatus;
import app.doctor.list.ui.OnActionListener;
import app.net.ActionReceiver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.AgeFormatter;

import java.text.ParseException;
import java.util.Date;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Certificate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

public class DoctorProfileActivity extends ScrollableSwipeRefreshActivity implements
        DoctorProfileFragment.ProfileCallbacks, OnActionListener,
        CertificateListFragment.CertificateActions, ScheduleNoSlotsDialogFragment.ScheduleNoSlotsDialogListener,
        PendingRequestDialogFragment.PendingRequestListener, DoctorResolutionsFragment.ResolutionsListener, ReserveCancelDialog.ReserveDialogListener {
    public ApiRequests presenter = new ApiRequests(this); // presenter

    public String doctorId; // идентификатор доктора
    public boolean scheduleDialogShown = false; // был ли показан диалог об отсутствии расписания
    public Schedule schedule; // выбранный слот времени расписания

    @Override
    public void onRegistrationRequired() {
        // Short user info is fetched only when none is cached; flags and countries are requested
        // on every call.
        if (AppState.getInstance().userInfo == null)
            presenter.loadShortInfo();
        presenter.loadFlagsAndCountries();
    }

    @Override
    public void onStartBooking() {
        // Returns to the previous fragment when the back stack has one, otherwise closes the
        // screen; the keyboard is hidden in both cases.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
        AgeFormatter.hideKeyboard(this);
    }

    public void showPendingRequestDialog() {
        PendingRequestDialogFragment requestDialog = new PendingRequestDialogFragment();

        // The tag lookup stops a second copy from stacking up when this runs again, for example on
        // each refresh; the new fragment is then built but not shown.
        if (getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG) == null)
            requestDialog.show(getSupportFragmentManager(), PendingRequestDialogFragment.TAG);
    }

    @Override
    public void onActionClicked() {
        // The dialog is built from the reserve currently held in AppState views.
        DialogFragment dialog = ReserveCancelDialog.newInstance(AppState.getInstance().views.reserve);
        if (getSupportFragmentManager().findFragmentByTag(ReserveCancelDialog.TAG) == null)
            dialog.show(getSupportFragmentManager(), ReserveCancelDialog.TAG);
    }

    @Override
    public void cancelReserve(String reserveId) {
        presenter.cancelReserve(reserveId);
    }

    @Override
    public void onRefreshRequested() {
        showPendingRequestDialog();
    }

    /**
     * Free means a cached doctor whose price parses to zero or less: "0" gives true, "1500" gives
     * false, and a missing doctor or price gives false. A non-numeric price makes parseLong throw
     * NumberFormatException.
     */
    public final boolean hasFreePrice() {
        FullDoctor fullDoctor = AppState.getInstance().getFullDoctor(doctorId);
        return fullDoctor != null && fullDoctor.price != null && Long.parseLong(fullDoctor.price) <= 0;
    }

    public void readDoctorId() {
        doctorId = getIntent().getStringExtra("extra_doctor_id");
    }

    /**
     * Each constant pairs one receiver with its filter, so onStart and unregisterAll can loop over
     * values(). The receivers are created once with the enum and reach the current screen only
     * through the static activeActivity.
     */
    public enum DoctorProfileReceiver {
        FULL_DOCTOR(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // Certificates are loaded for whatever doctor the broadcast names, even when that
                // is not this screen's doctor.
                String id = intent.getStringExtra("id");
                loadCertificatesFor(activeActivity, id);
                if (id.equals(activeActivity.doctorId)) {
                    FullDoctor fullDoctor = AppState.getInstance().getFullDoctor(activeActivity.doctorId);
                    // The no-slots dialog needs a schedule count of exactly "0". It appears at
                    // most once per screen, because scheduleDialogShown is set before showing and
                    // survives recreation through onSaveInstanceState.
                    if (fullDoctor != null && fullDoctor.countSchedule.equals("0") && !activeActivity.scheduleDialogShown) {
                        String price = fullDoctor.price;
                        activeActivity.scheduleDialogShown = true;
                        Bundle args = new Bundle();
                        args.putString("extra_doctor_id", price);
                        ScheduleNoSlotsDialogFragment fragment = new ScheduleNoSlotsDialogFragment();
                        fragment.setArguments(args);
                        // The dialog is also skipped when a fragment with this tag is already
                        // attached.
                        if (activeActivity.getSupportFragmentManager().findFragmentByTag(ScheduleNoSlotsDialogFragment.TAG) == null)
                            fragment.show(activeActivity.getSupportFragmentManager(), ScheduleNoSlotsDialogFragment.TAG);
                    }
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.full_doctor_info")),
        /**
         * Shares the full-doctor filter with FULL_DOCTOR, so both run on the same broadcast; this
         * one ends the loading state of the profile fragment tagged TAG3.
         */
        FULL_DOCTOR_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFor(activeActivity, DoctorProfileFragment.TAG3);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.full_doctor_info")),
        PENDING_REQUEST_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PendingRequestDialogFragment dialog = (PendingRequestDialogFragment)
                        activeActivity.getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG);
                // The loading state is set only once AppState's update flags mark the dialog's
                // registration state as ready.
                if (dialog != null && AppState.getInstance().updateFlags.isFieldReady(dialog.getRegistrationState())) {
                    dialog.setLoadingState(true);
                }
            }
        }, new IntentFilter("pending_request_intent")),
        /**
         * Listens on the same filter as the constant above; on success it dismisses the
         * pending-request dialog if one is shown.
         */
        PENDING_REQUEST(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                DialogFragment dialog = (DialogFragment)
                        activeActivity.getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG);
                if (dialog != null)
                    dialog.dismiss();
            }
        }, new IntentFilter("pending_request_intent")),
        CHECK_BEELINE_SUBSCRIPTION(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The extra defaults to false, so a broadcast without it changes nothing.
                if (intent.getBooleanExtra("extra_check_beeline_subscription", false)) {
                    final Program program = AppState.getInstance().subscriptionProgram;
                    if (program == null || !program.codewords.isEmpty())
                        MedicalCardActivity.startForResult(activeActivity, 7);
                    else
                        onNoActivePrograms(activeActivity);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_beeline_program")),
        CHECK_ROSTELECOM_SUBSCRIPTION(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                if (intent.getBooleanExtra("extra_check_has_active", false)) {
                    boolean hasActiveSubscription = false;

                    // One active codeword is enough, but booking goes on only if the doctor is
                    // also free. rostelecomProgram must not be null here.
                    for (Program.Codeword codeword : AppState.getInstance().rostelecomProgram.codewords) {
                        if (codeword.isActive)
                            hasActiveSubscription = true;
                    }

                    // Example: an active codeword with a price of "500" goes to
                    // onNoActivePrograms; the medical card opens only when both conditions hold.
                    if (hasActiveSubscription && isFreeDoctor(activeActivity))
                        MedicalCardActivity.startForResult(activeActivity, 7);
                    else
                        onNoActivePrograms(activeActivity);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_rostelecom_program")),
        CHECK_ACTIVE_PROGRAMS(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                boolean ok = intent.getBooleanExtra("is_checking_for_active", false);
                boolean hasActive = intent.getBooleanExtra("has_active", false);

                // Both extras default to false, so a broadcast without is_checking_for_active is
                // ignored even if has_active is true.
                if (ok) {
                    if (hasActive)
                        MedicalCardActivity.startForResult(activeActivity, 7);
                    else
                        onNoActivePrograms(activeActivity);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. get_megafon_program")),
        GET_PAYMENT_INFO(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                Intent paymentIntent = new Intent(activeActivity, PaymentActivity.class);
                activeActivity.startActivity(paymentIntent);
                // After PaymentActivity is started, the top back-stack fragment of this screen is
                // popped.
                activeActivity.getSupportFragmentManager().popBackStack();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")),;

        /**
         * Static so the enum's receivers, created once, can reach whichever profile screen is
         * currently started; only one screen is wired at a time.
         */
        @SuppressLint("StaticFieldLeak")
        public static DoctorProfileActivity activeActivity;

        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        DoctorProfileReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        // отцепить все созданные receivers
        public static void unregisterAll() {
            // Uses activeActivity as the LocalBroadcastManager context, so it must run while that
            // field is set; the field is cleared afterwards.
            for (DoctorProfileReceiver registrator : values())
                LocalBroadcastManager.getInstance(activeActivity).unregisterReceiver(registrator.receiver);

            activeActivity = null;
        }
    }

    public static void start(Activity source, String doctorId) {
        Intent startIntent = new Intent(source, DoctorProfileActivity.class);
        startIntent.putExtra("extra_doctor_id", doctorId);
        source.startActivity(startIntent);
    }

    public static void startWithDate(Activity source, String doctorId, Date date) {
        Intent startIntent = new Intent(source, DoctorProfileActivity.class);
        startIntent.putExtra("extra_doctor_id", doctorId);
        // A null date is left out, so onCreate's hasExtra check skips it and the fragment gets no
        // date.
        if (date != null)
            startIntent.putExtra("extra_date", date);
        source.startActivity(startIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_profile);

        bindRefreshLayout(R.id.doctor_profile_swipe, R.id.doctor_profile_fragment_container);

        readDoctorId();

        // Restoring the flag keeps the no-slots dialog from showing again after recreation.
        if (savedInstanceState != null)
            scheduleDialogShown = savedInstanceState.getBoolean("extra_show_no_schedule_dialog", false);

        // On recreation the FragmentManager restores the fragment itself; adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle arguments = new Bundle();
            arguments.putString("extra_doctor_id", doctorId);
            if (getIntent().hasExtra("extra_date"))
                arguments.putSerializable("extra_date", (Date) getIntent().getSerializableExtra("extra_date"));

            final DoctorProfileFragment fragment = new DoctorProfileFragment();
            fragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.doctor_profile_fragment_container, fragment, DoctorProfileFragment.TAG3);
            transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        saveInstanceState.putBoolean("extra_show_no_schedule_dialog", scheduleDialogShown);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A profile opened on top of another runs onStart before the older screen's onStop, so the
        // older screen's receivers are removed here and this screen takes over.
        if (DoctorProfileReceiver.activeActivity != null)
            DoctorProfileReceiver.unregisterAll();

        DoctorProfileReceiver.activeActivity = this;

        for (DoctorProfileReceiver registrator : DoctorProfileReceiver.values())
            LocalBroadcastManager.getInstance(this).registerReceiver(registrator.receiver, registrator.filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The identity check keeps an older screen's onStop from unregistering receivers that a
        // newer screen now owns.
        if (DoctorProfileReceiver.activeActivity == this)
            DoctorProfileReceiver.unregisterAll();
    }

    public static void refreshFor(DoctorProfileActivity activity, String doctorProfile) {
        activity.finishLoading(doctorProfile);
    }

    public final void loadCertificates(final String doctorId) {
        // Certificates are requested only for a cached doctor whose list is still empty, so
        // repeated full-doctor broadcasts do not fetch them again.
        if (AppState.getInstance().getFullDoctor(doctorId) != null && AppState.getInstance().getFullDoctor(doctorId).certificates.isEmpty()) {
            presenter.requestCerts(doctorId);
        }
    }

    public static void loadCertificatesFor(DoctorProfileActivity activity, String doctorProfile) {
        activity.loadCertificates(doctorProfile);
    }

    @Override
    public void loadMoreResolutions(String doctorId) {
        presenter.requestResolutions(doctorId);
    }

    @Override
    public void onFavoriteAdded(String doctorId) {
        presenter.removeFavoriteDoctor(doctorId);
    }

    @Override
    public void onFavoriteRemoved(String doctorId) {
        presenter.addFavoriteDoctor(doctorId);
    }

    @Override
    public void onSlotBooked(String isFirst, String id, String longitude) {
        // Both requests receive the same three arguments.
        presenter.loadSchedule(isFirst, id, longitude);
        presenter.getDoctorAppointments(isFirst, id, longitude);
    }

    @Override
    public void onScheduleBooked(Schedule schedule) {
        // In both brand branches the schedule is stored before the subscription check, so booking
        // can resume when a receiver later opens MedicalCardActivity with code 7.
        if (Brand.hasTag(Brand.TELEDOC) && AppState.getInstance().userStatus == MegatonStatus.MEGATON) {
            this.schedule = schedule;
            presenter.loadMegafonGroupActive();
        } else if (Brand.hasTag(Brand.ROSTELECOM)) {
            this.schedule = schedule;
            presenter.loadActiveRostelecomGroup();
        } else {
            // Here the schedule field is updated only when startForResult returns true; otherwise
            // it keeps its previous value.
            if (MedicalCardActivity.startForResult(this, 7))
                this.schedule = schedule;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only for code 7 with RESULT_OK and a stored slot; a cancelled medical card
        // leaves the booking undone.
        if (requestCode == 7 && resultCode == RESULT_OK && this.schedule != null) {
            String date;
            try {
                // The ISO date-time text is reformatted for display; if parsing fails, the raw
                // string is passed on unchanged.
                date = LocaleDates.formatDateTime(LocaleDates.isoDateTime.parse(schedule.scheduleDateTime));
            } catch (ParseException e) {
                date = schedule.scheduleDateTime;
            }
            EnrollActivity.start(this, schedule.scheduleId, date, doctorId);
        }
    }

    @Override
    public void requestCertificateBitmap(Certificate certificate) {
        presenter.showCert(doctorId, certificate.name, "avatar", "download_to_doctor");
    }

    @Override
    public void onRequestConfirmed(String email, String name, String phone, String date) {
        presenter.sendNotWorkingDoctorRequest(email, name, phone, date, doctorId);
    }

    @Override
    public void openCertificate(String bitmap, String name) {
        ImageActivity.start(this, bitmap, name);
    }

    @Override
    public void payReserve(String consultationType, String personalParameters) {
        presenter.buyWithTinkoff("chosen", consultationType, String.valueOf(0), personalParameters);
    }

    @Override
    public void onFastConsultTherapist() {
    }

    @Override
    public void onFastConsultPediatrician() {
    }

    public final void doNothing() {
    }

    /**
     * Static wrapper so the enum's receivers can call the instance check on activeActivity.
     */
    public static boolean isFreeDoctor(DoctorProfileActivity activity) {
        return activity.hasFreePrice();
    }

    /**
     * Static wrapper the subscription receivers call on activeActivity when booking cannot go on.
     */
    public static void onNoActivePrograms(DoctorProfileActivity activity) {
        activity.doNothing();
    }
}
