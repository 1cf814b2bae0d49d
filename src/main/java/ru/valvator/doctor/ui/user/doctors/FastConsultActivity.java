/*
 * Runs the quick-consultation screen. It shows a FastConsultFragment in one container, turns the
 * fragment's and the promo dialog's callbacks into ApiRequests calls, and handles the results,
 * which arrive as local broadcasts. Each ServiceEvent constant pairs a receiver with an intent
 * filter. onStart points the static ServiceEvent.activity at this instance and registers every
 * receiver, and onStop unregisters them and clears the field. The receivers reach the screen only
 * through that field, so they must run only between these two calls.
 */
package ru.valvator.doctor.ui.user.doctors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.PickerListener;
import app.doctor.profile.PromoDialogFragment;
import app.about.AboutFragment;
import app.conditions.ConditionsFragment;
import app.consult.ui.BackClickListener;
import app.consult.ui.FastConsultFragment;
import app.ui.license.LicenseFragment;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.meltetra.R;

public class FastConsultActivity extends ScrollableSwipeRefreshActivity implements FastConsultFragment.FastConsultListener, PromoDialogFragment.ActivatePromoDialogListener, LicenseFragment.LicenseListener, PickerListener {

    /**
     * Inner-class instance, because the swapper works through this activity's fragment manager.
     */
    public final FragmentSwapper fragmentSwapper = new FragmentSwapper();
    /**
     * Shared by the listener callbacks below and by the ServiceEvent receivers, which reach it as
     * activity.presenter.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_consult);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate in the container.
        if (savedInstanceState == null) {
            Fragment fragment = new FastConsultFragment();
            Bundle arguments = new Bundle();
            // Forwards the launching intent's extra_type unchanged; it is null when the caller did
            // not set it.
            arguments.putString("extra_type", getIntent().getStringExtra("extra_type"));
            fragment.setArguments(arguments);
            fragmentSwapper.showFragment(fragment, FastConsultFragment.TAG);
        }

        bindRefreshLayout(R.id.fast_consult_refresh, new int[]{R.id.fast_consult_fragment_container});
    }

    @Override
    public void onLicenseAccepted() {
        LicenseActivity.start(this);
    }

    @Override
    public void onPromoClick() {
        DialogFragment dialog = new PromoDialogFragment();
        // The tag lookup stops a second tap from showing another copy while the first dialog is
        // still attached; the unused new instance is simply dropped.
        if (getSupportFragmentManager().findFragmentByTag("ActivatePromoDialogFragment") == null) {
            dialog.show(getSupportFragmentManager(), "ActivatePromoDialogFragment");
        }
    }

    @Override
    public void onDataRequired() {
        LoginOrRegisterActivity.startAsOverlay(this);
    }

    @Override
    public void onLicenseClick() {
        fragmentSwapper.showFragment(new ConditionsFragment(), ConditionsFragment.TAG);
    }

    @Override
    public void startConsult() {
        // The medical card id from AppState is what the request receives, although the variable is
        // called phone; payConsult and the credit fallbacks below send the same id.
        String phone = AppState.getInstance().views.getMedicalCardId();
        presenter.createOnDutyRequestTherapist(phone);
    }

    @Override
    public void activatePromo(String code) {
        presenter.attachPromo(code);
    }

    @Override
    public void payConsult(String tariff) {
        presenter.checkActivatedPayment(tariff, null, 0, AppState.getInstance().views.getMedicalCardId());
    }

    @Override
    public void startOnDutyConsult() {
        String phone = AppState.getInstance().views.getMedicalCardId();
        presenter.createOnDutyRequest(phone);
    }

    public class FragmentSwapper {

        // Hides the current fragment (keeping it on the back stack) and adds the new one on top
        public void showFragment(Fragment fragment, String tag) {
            // If the container already holds a fragment, it is detached and the swap goes on the
            // back stack. Back then removes the new fragment and reattaches the old one. The very
            // first fragment gets no back-stack entry.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentById(R.id.fast_consult_fragment_container) != null) {
                transaction.detach(getSupportFragmentManager().findFragmentById(R.id.fast_consult_fragment_container));
                transaction.addToBackStack("fast_consult_back_stack");
            }
            // commitAllowingStateLoss lets a swap happen even after the state has been saved, but
            // such a swap is not kept if the activity is later recreated from that state.
            transaction.add(R.id.fast_consult_fragment_container, fragment, tag).commitAllowingStateLoss();
        }
    }

    // Local broadcasts handled while an activity instance is started
    public enum ServiceEvent {

        /**
         * Each query-finished constant passes finishLoading the tag of the fragment whose data
         * that broadcast answers.
         */
        BALANCE_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finishLoading(FastConsultFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.balance")),

        ABOUT_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finishLoading(AboutFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.about")),

        LICENSE_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finishLoading(LicenseFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.license")),

        CONDITIONS_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finishLoading(ConditionsFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.conditions")),

        GET_PRICE(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finishLoading(FastConsultFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_price")),

        /**
         * On a not_enough_credits error the pediatric request falls through to a payment check for
         * the "on_duty" tariff. On success it reloads the balance and opens the chat for the
         * returned request id, marked as the first visit.
         */
        CONSULT_PEDIATR(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                if ("not_enough_credits".equals(intent.getStringExtra("extra_error"))) {
                    activity.presenter.checkActivatedPayment("on_duty", null, 0, AppState.getInstance().views.getMedicalCardId());
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                activity.presenter.loadBalance();
                String requestId = intent.getStringExtra("extra_request_id");
                Intent chatIntent = new Intent(activity, ChatActivity.class);
                chatIntent.putExtra("extra_request_id", requestId);
                chatIntent.putExtra("extra_first_time", true);
                activity.startActivity(chatIntent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.on_duty_pediatr_intent")),

        /**
         * Uses the same action as CONSULT_PEDIATR, so one broadcast reaches both receivers, and
         * the consult button is re-enabled whatever the outcome.
         */
        CONSULT_PEDIATR_QUERY(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enableConsultButton(activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.on_duty_pediatr_intent")),

        /**
         * Once a promo is accepted, the balance and the prices for both codes are requested again.
         */
        ACTIVATE_PROMO(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                activity.presenter.loadBalance();
                activity.presenter.requestPrice("4");
                activity.presenter.requestPrice("1");
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activate_promo")),

        /**
         * Finishes this screen after starting PaymentActivity, so Back from payment does not
         * return here.
         */
        GET_PAYMENT_INFO(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                Intent paymentActivityIntent = new Intent(activity, PaymentActivity.class);
                activity.startActivity(paymentActivityIntent);
                activity.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")),

        PAYMENT_RECEIVED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.payment_received")),

        /**
         * A success leaves the button as it is; a failure or not-ok reply re-enables it so the
         * user can try again.
         */
        IS_ACTIVATED_QUERY_FINISHED(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {

            }

            @Override
            public void handleFailure(Context context, Intent intent) {
                enableConsultButton(activity);
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                enableConsultButton(activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.is_activated")),

        /**
         * Mirrors CONSULT_PEDIATR with the "on_duty_therapist" tariff. The action string,
         * including the underscore after "filter.", must match the sender's exactly for either
         * therapist receiver to fire.
         */
        CONSULT_THERAPIST(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                if ("not_enough_credits".equals(intent.getStringExtra("extra_error"))) {
                    activity.presenter.checkActivatedPayment("on_duty_therapist", null, 0, AppState.getInstance().views.getMedicalCardId());
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                activity.presenter.loadBalance();
                String requestId = intent.getStringExtra("extra_request_id");
                Intent chatIntent = new Intent(activity, ChatActivity.class);
                chatIntent.putExtra("extra_request_id", requestId);
                chatIntent.putExtra("extra_first_time", true);
                activity.startActivity(chatIntent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter._on_duty_therapist_intent")),

        /**
         * Shares CONSULT_THERAPIST's action, so the button comes back after every therapist reply.
         */
        CONSULT_THERAPIST_QUERY(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enableConsultButton(activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter._on_duty_therapist_intent"));

        /**
         * Enum constants exist once per process, so their receivers can reach a screen only
         * through this field. It is non-null only between an instance's onStart and the matching
         * unregisterAll.
         */
        public static FastConsultActivity activity;

        public final BroadcastReceiver BroadcastReceiver;
        public final IntentFilter IntentFilter;

        ServiceEvent(BroadcastReceiver broadcast, IntentFilter filter) {
            this.BroadcastReceiver = broadcast;
            this.IntentFilter = filter;
        }

        /**
         * Uses activity as the Context, so it must run while the field is set. Afterwards the
         * field is null until the next onStart.
         */
        public static void unregisterAll() {
            for (ServiceEvent event : values())
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(event.BroadcastReceiver);
            activity = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A previous instance may still hold the registrations if its onStop has not run yet.
        // Unregistering first keeps each receiver from being registered twice and handling every
        // broadcast twice.
        if (ServiceEvent.activity != null) {
            ServiceEvent.unregisterAll();
        }
        ServiceEvent.activity = this;
        for (ServiceEvent event : ServiceEvent.values()) {
            LocalBroadcastManager.getInstance(ServiceEvent.activity).registerReceiver(event.BroadcastReceiver, event.IntentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The previous instance's onStop can run after the new one's onStart. In that case the
        // new instance's registrations are left in place.
        if (ServiceEvent.activity == this) {
            ServiceEvent.unregisterAll();
        }
    }

    /**
     * Static, so the receivers can pass in ServiceEvent.activity. It does nothing unless the
     * container currently shows a FastConsultFragment whose button exists, for example while
     * ConditionsFragment is on top.
     */
    public static void enableConsultButton(FastConsultActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fast_consult_fragment_container);
        if (fragment instanceof FastConsultFragment && ((FastConsultFragment) fragment).consultButton != null) {
            ((FastConsultFragment) fragment).consultButton.setEnabled(true);
        }
    }

    /**
     * Picked values need no handling here.
     */
    @Override
    public void onValuePicked(String title) {}

    @Override
    public void onIndexPicked(int pos) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // setTitle(int) reads pos as a string resource id, so the picker must send a resource
            // id rather than a list position.
            bar.setTitle(pos);
        }
    }
}
