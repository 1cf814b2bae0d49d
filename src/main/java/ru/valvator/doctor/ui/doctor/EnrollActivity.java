/*
 * Runs the enrollment flow for one doctor's schedule slot. On a first launch it shows an
 * EnrollFragment in the container if the user is logged in, or opens the login overlay otherwise.
 * Fragment callbacks for paid or free enrollment, promo codes and the license are passed to the
 * ApiRequests presenter. Results come back as local broadcasts handled by the BroadcastEvent
 * constants. Those receivers share one static activity reference, set in onStart and cleared in
 * onStop, so only the started instance reacts. A successful enrollment finishes this screen and
 * opens ChatActivity for the new request.
 */
package ru.valvator.doctor.ui.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.profile.DoctorProfileFragment;
import app.doctor.profile.EnrollBackClickListener;
import app.doctor.profile.EnrollFragment;
import app.doctor.profile.PromoDialogFragment;
import app.about.AboutFragment;
import app.conditions.ConditionsFragment;
import app.ui.license.LicenseFragment;
import app.chat.call.PickerListener;
import app.net.ActionReceiver;

import app.util.text.ViewUtils;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.meltetra.R;

public class EnrollActivity extends ScrollableSwipeRefreshActivity implements
        PromoDialogFragment.ActivatePromoDialogListener,
        EnrollFragment.EnrollListener,
        LicenseFragment.LicenseListener,
        PickerListener {
    /**
     * Also used by the BroadcastEvent receivers through the static activity reference, so reloads
     * and follow-up requests run against the started instance.
     */
    public final ApiRequests presenter = new ApiRequests(this);
    public final FragmentNavigator navigator = new FragmentNavigator();
    public String doctorId;
    /**
     * Written to the saved state under extra_showed_no_slots_message so it survives recreation.
     */
    public boolean noSlotsMessageShown = false;
    public Toolbar toolbar;

    /**
     * The three extra keys must match what onCreate and onStart read back. The date travels as
     * extra_date here and is handed to the fragment as extra_schedule_date.
     */
    public static void start(Activity activity, String scheduleId, String date, String doctorId) {
        Intent intent = new Intent(activity, EnrollActivity.class);
        intent.putExtra("extra_schedule_id", scheduleId);
        intent.putExtra("extra_date", date);
        intent.putExtra("extra_doctor_id", doctorId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);

        // Find out our toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new EnrollBackClickListener(this));

        // The doctor id is read on every creation, including recreation, because the receivers and
        // onDoctorMissing reload by this field.
        doctorId = getIntent().getStringExtra("extra_doctor_id");
        // Doctor info is requested only when AppState has no cached full doctor for this id.
        // FULL_DOCTOR_QUERY_FINISHED then ends the loading state.
        if (AppState.getInstance().getFullDoctor(doctorId) == null) {
            presenter.loadDoctorInfo(doctorId);
        }

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // would stack a second EnrollFragment in the container.
        if (savedInstanceState == null) {
            final String scheduleId = getIntent().getStringExtra("extra_schedule_id");
            final String   date     = getIntent().getStringExtra("extra_date");
            // A guest gets no fragment here. After logging in through the overlay, onStart finds
            // the container empty and adds the fragment then.
            if (AppState.getInstance().logged) {
                presenter.loadBalance();
                final EnrollFragment enrollFragment = new EnrollFragment();
                Bundle args = ViewUtils.bundleOf("extra_schedule_id", scheduleId);
                args.putString("extra_doctor_id", doctorId);
                args.putString("extra_schedule_date", date);
                enrollFragment.setArguments(args);
                navigator.replaceFragment(enrollFragment, EnrollFragment.TAG);
            } else {
                LoginOrRegisterActivity.startAsOverlay(this);
            }
        }
        bindRefreshLayout(R.id.doctor_swipe, new int[]{R.id.doctor_fragment_container});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_showed_no_slots_message", noSlotsMessageShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receivers are enum singletons shared by all instances. Any earlier registration is
        // removed first, so each receiver is registered once and the static reference points at
        // this activity only.
        if (BroadcastEvent.activity != null) {
            BroadcastEvent.unregisterAll();
        }
        BroadcastEvent.activity = this;
        for (BroadcastEvent event : BroadcastEvent.values()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    event.receiver, event.filter
            );
        }
        // Example: the login overlay returns, logged is now true and the container is empty, so
        // the balance is loaded and the fragment is added with the same intent extras as in
        // onCreate.
        if (AppState.getInstance().logged
                && getSupportFragmentManager().findFragmentById(R.id.doctor_fragment_container) == null) {
            presenter.loadBalance();
            final EnrollFragment enrollFragment = new EnrollFragment();
            Bundle args = ViewUtils.bundleOf("extra_schedule_id", getIntent().getStringExtra("extra_schedule_id"));
            args.putString("extra_doctor_id", doctorId);
            args.putString("extra_schedule_date", getIntent().getStringExtra("extra_date"));
            enrollFragment.setArguments(args);
            navigator.replaceFragment(enrollFragment, EnrollFragment.TAG);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An older instance stopping after a newer one has started must not remove the newer
        // instance's registrations. Hence the identity check.
        if (BroadcastEvent.activity == this) {
            BroadcastEvent.unregisterAll();
        }
    }

    @Override
    public void onPromoClicked() {
        final PromoDialogFragment dialog = new PromoDialogFragment();
        navigator.showDialog(dialog, "ActivatePromoDialogFragment");
    }

    @Override
    public void onDoctorMissing() {
        presenter.loadDoctorInfo(doctorId);
    }

    /**
     * The paid path first asks the server about an activated reserve. IS_ACTIVATED_QUERY_FINISHED
     * and GET_PAYMENT_INFO handle the outcome.
     */
    @Override
    public void onEnrollPaid(String doctorId, String schedule) {
        String medicalCardId = AppState.getInstance().views.getMedicalCardId();
        presenter.checkActivatedReserve(doctorId, schedule, medicalCardId);
    }

    /**
     * The free path creates the request directly. Its outcome arrives on the create_request
     * action.
     */
    @Override
    public void onEnrollFree(String doctorId, String schedule) {
        String medicalCardId = AppState.getInstance().views.getMedicalCardId();
        presenter.createRequest(doctorId, schedule, medicalCardId);
    }

    @Override
    public void activatePromo(String promo) {
        presenter.attachPromo(promo);
    }

    @Override
    public void onLicenseClicked() {
        final ConditionsFragment fragment = new ConditionsFragment();
        navigator.replaceFragment(fragment, ConditionsFragment.TAG);
    }

    @Override
    public void onLicenseAccepted() {
        LicenseActivity.start(this);
    }

    /**
     * Toolbar.setTitle(int) treats the index as a string resource id, not as a position.
     */
    @Override
    public void onIndexPicked(int index) {
        if (toolbar != null) {
            toolbar.setTitle(index);
        }
    }

    @Override
    public void onValuePicked(String value) { }

    /**
     * Keeps one visible fragment in doctor_fragment_container by detaching the current one instead
     * of removing it.
     */
    public class FragmentNavigator {
        public void replaceFragment(Fragment fragment, String tag) {
            FragmentTransaction transaction = EnrollActivity.this.getSupportFragmentManager()
                    .beginTransaction();
            // Only a displaced fragment is put on the back stack, so Back re-attaches it. The
            // first fragment added gets no back-stack entry.
            if (EnrollActivity.this.getSupportFragmentManager().findFragmentById(R.id.doctor_fragment_container) != null) {
                transaction.detach(
                        EnrollActivity.this.getSupportFragmentManager().findFragmentById(R.id.doctor_fragment_container)
                );
                transaction.addToBackStack("doctor_back_stack");
            }
            transaction.add(R.id.doctor_fragment_container, fragment, tag);
            // Allowing state loss lets the call run from callbacks after onSaveInstanceState
            // without throwing. The transaction may then be dropped if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }

        void showDialog(DialogFragment fragment, String tag) {
            // The tag lookup keeps a double tap from showing a second copy of the same dialog.
            if (EnrollActivity.this.getSupportFragmentManager().findFragmentByTag(tag) == null) {
                fragment.show(EnrollActivity.this.getSupportFragmentManager(), tag);
            }
        }
    }

    /**
     * Each constant pairs a receiver with the action it listens for. ENROLL_QUERY_FINISHED and
     * ENROLL share the create_request action, so one result both re-enables the button and runs
     * ENROLL's handling.
     */
    public enum BroadcastEvent {
        ACTIVATE_PROMO (
                new ActionReceiver() {
                    @Override
                    public void handleSuccess(Context context, Intent intent) {
                        refreshDoctor(activity);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activate_promo")
        ),
        ABOUT_QUERY_FINISHED (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyAboutText(activity, AboutFragment.TAG);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.about")
        ),
        LICENSE_QUERY_FINISHED (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyLicenseText(activity, LicenseFragment.TAG);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.license")
        ),
        CONDITIONS_QUERY_FINISHED (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyConditionsText(activity, ConditionsFragment.TAG);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.conditions")
        ),
        FULL_DOCTOR_QUERY_FINISHED (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyFullDoctorText(activity, DoctorProfileFragment.TAG);
                        activity.finishLoading(EnrollFragment.TAG);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.full_doctor_info")
        ),

        /**
         * Runs for every create_request broadcast, whatever the outcome, so the button comes back
         * after a failed attempt.
         */
        ENROLL_QUERY_FINISHED (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        enableEnrollButton(activity);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.create_request")
        ),

        ENROLL (
                new ActionReceiver() {
                    @Override
                    public void handleNotOk(Context context, Intent intent) {
                        // Only a not_enough_credits error switches to the paid path. Other errors
                        // just leave the button re-enabled by ENROLL_QUERY_FINISHED. These extras
                        // use the unprefixed keys doctor_id, schedule_id and medical_card_id.
                        if (intent.getStringExtra("extra_error") != null
                                && intent.getStringExtra("extra_error").equals(
                                        "not_enough_credits")) {
                            final String doctorId = intent.getStringExtra("doctor_id");
                            final String date     = intent.getStringExtra("schedule_id");
                            final String   medicalCardId = intent.getStringExtra("medical_card_id");
                            activity.presenter.checkActivatedReserve(doctorId, date, medicalCardId);
                        }
                    }

                    @Override
                    public void handleSuccess(Context context, Intent intent) {
                        refreshDoctor(activity);
                        activity.presenter.loadBalance();
                        // finish only marks the activity as finishing, so the startActivity call
                        // below still launches the chat from it.
                        activity.finish();
                        String requestId = intent.getStringExtra("extra_request_id");
                        String doctorId  = intent.getStringExtra("extra_doctor_id");

                        Intent newIntent = new Intent(activity, ChatActivity.class);
                        newIntent.putExtra("extra_request_id", requestId);
                        newIntent.putExtra("extra_first_time", true);
                        newIntent.putExtra("extra_doctor_id", doctorId);
                        activity.startActivity(newIntent);
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.create_request")
        ),

        /**
         * Failure and not-ok outcomes hand the button back to the user. Success does nothing here.
         */
        IS_ACTIVATED_QUERY_FINISHED (
                new ActionReceiver() {
                    @Override
                    public void handleFailure(Context context, Intent intent) {
                        enableEnrollButton(activity);
                    }

                    @Override
                    public void handleNotOk(Context context, Intent intent) {
                        enableEnrollButton(activity);
                    }

                    @Override
                    public void handleSuccess(Context context, Intent intent) { }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.is_activated")
        ),

        GET_PAYMENT_INFO (
                new ActionReceiver() {
                    @Override
                    public void handleSuccess(Context context, Intent intent) {
                        Intent newIntent = new Intent(activity, PaymentActivity.class);
                        activity.startActivity(newIntent);
                        // Pops the top back-stack entry, so a fragment detached by replaceFragment
                        // is re-attached in the container.
                        activity.getSupportFragmentManager().popBackStack();
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")
        ),

        ;

        /**
         * The receivers dereference this without a null check. That holds only while they are
         * registered, because registration and clearing always happen together.
         */
        @SuppressLint("StaticFieldLeak")
        public static EnrollActivity activity;
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        BroadcastEvent(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter   = filter;
        }

        /**
         * The activity is used as the context for unregistering, so it must be cleared only after
         * the loop.
         */
        public static void unregisterAll() {
            for (BroadcastEvent event : BroadcastEvent.values()) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(event.receiver);
            }
            activity = null;
        }
    }

    /**
     * The about, license, conditions and full-doctor helpers only end the loading state for the
     * fragment named by the tag.
     */
    public static void applyAboutText(EnrollActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void applyLicenseText(EnrollActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void applyConditionsText(EnrollActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void applyFullDoctorText(EnrollActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    /**
     * Reloads by the activity's own doctor id, not by any id carried in the broadcast.
     */
    public static void refreshDoctor(EnrollActivity activity) {
        activity.presenter.loadDoctorInfo(activity.doctorId);
    }

    /**
     * Does nothing unless the container currently holds an EnrollFragment whose button is bound.
     */
    public static void enableEnrollButton(EnrollActivity activity) {
        final Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.doctor_fragment_container);
        if (f instanceof EnrollFragment) {
            final EnrollFragment fragment = (EnrollFragment) f;
            final Button enrollButton = fragment.enrollButton != null ? fragment.enrollButton : null;
            if (enrollButton != null) {
                enrollButton.setEnabled(true);
            }
        }
    }

    /**
     * Uses the same login overlay as the guest branch of onCreate.
     */
    @Override
    public void onUserInfoMissing() {
        LoginOrRegisterActivity.startAsOverlay(this);
    }
}
