/*
 * Hosts the purchase screen for one program package. It starts with a ProgramEnrollFragment built
 * from the program and package ids passed to start, and answers that fragment's requests for
 * login, promo codes, purchase and payment info through ApiRequests. Local broadcasts are handled
 * by the EnrollReceiverType entries, which reach the visible activity through a static reference
 * set in onStart and cleared in onStop. A successful enrollment finishes this screen and opens the
 * user's program list, a successful payment-info result opens the payment screen, and a promo
 * activation refreshes the current fragment.
 */
package ru.valvator.doctor.ui.user.program.programstore;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AgeFormatter;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.chat.call.Refreshable;
import app.doctor.profile.PromoDialogFragment;
import app.ui.license.LicenseFragment;
import app.ui.program.listeners.ProgramEnrollBackListener;
import app.format.FragmentEntry;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

public class ProgramEnrollActivity extends BaseActivity implements ProgramEnrollFragment.ProgramEnrollFragmentListener,
    PromoDialogFragment.ActivatePromoDialogListener, LicenseFragment.LicenseListener, PickerListener
{
    /**
     * Shared request helper; the enrollment receiver also reaches it through currentActivity to
     * reload the balance.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    public Toolbar toolbar;

    /**
     * Both ids travel as intent extras; the package id is read from the intent again when buying.
     */
    public static void start(Context context, String programId, String packageId)
    {
        Intent intent = new Intent(context, ProgramEnrollActivity.class).putExtra("extra_program_id", programId)
                .putExtra("extra_package_id", packageId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_enroll);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.program_enroll_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new ProgramEnrollBackListener(this));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding again would stack a second copy.
        if (savedInstanceState == null)
        {
            ProgramEnrollFragment fragment = ProgramEnrollFragment.newInstance(getIntent().getStringExtra("extra_program_id"),
                    getIntent().getStringExtra("extra_package_id"));
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // the last argument is the add operation
            fragmentTransaction.add(R.id.program_enroll_fragment_container, fragment, ProgramEnrollFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If another instance still owns the receivers, they are unregistered first and that
        // instance loses ownership, so broadcasts reach only the instance started last.
        if (EnrollReceiverType.currentActivity != null)
            EnrollReceiverType.unregisterReceivers();

        EnrollReceiverType.currentActivity = this;

        // Each enum constant registers its own receiver, so where two constants share a filter,
        // both receivers fire for one broadcast.
        for (EnrollReceiverType receiverType : EnrollReceiverType.values())
            LocalBroadcastManager.getInstance(EnrollReceiverType.currentActivity)
                .registerReceiver(receiverType.receiver, receiverType.filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // An instance that a newer one has already replaced leaves the newer one's receivers in
        // place.
        if (EnrollReceiverType.currentActivity == this)
            EnrollReceiverType.unregisterReceivers();
    }

    @Override
    public void openLogin()
    {
        // Login opens as an overlay and this screen closes.
        LoginOrRegisterActivity.startAsOverlay(this);
        finish();
    }

    @Override
    public void onValuePicked(String value)
    {

    }

    @Override
    public void onIndexPicked(int index)
    {
        // The int overload of setTitle treats the index as a string resource id.
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null)
        {
            supportActionBar.setTitle(index);
        }
    }

    @Override
    public void showPromoDialog()
    {
        DialogFragment dialog = new PromoDialogFragment();
        // The tag check keeps a second promo dialog from opening while one is already shown.
        if (getSupportFragmentManager().findFragmentByTag("ActivatePromoDialogFragment") == null)
            dialog.show(getSupportFragmentManager(), "ActivatePromoDialogFragment");
    }

    @Override
    public void activatePromo(String code) {
        presenter.attachPromo(code);
    }

    @Override
    public void onLicenseAccepted()
    {
        LicenseActivity.start(this);
    }

    @Override
    public void showEnrollFragment()
    {
        // The fragment and its tag both come from AgeFormatter.createBrandConfig.
        FragmentEntry fragmentEntry = AgeFormatter.createBrandConfig();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.program_enroll_fragment_container);
        // The current fragment is detached and the step goes on the back stack, so Back reattaches
        // the enroll fragment; if the container is empty, the new fragment is just added with no
        // back entry.
        if (fragment != null)
        {
            fragmentTransaction.detach(fragment);
            fragmentTransaction.addToBackStack(null);
        }

        // the last argument is the add operation
        fragmentTransaction.add(R.id.program_enroll_fragment_container,
                fragmentEntry.fragment, fragmentEntry.title);
        // Allowing state loss lets the switch commit even after the activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void requestPaymentInfo() {

        // Both purchase requests send the package id from the launching intent together with the
        // medical card id from AppState.
        final String token = AppState.getInstance().views.getMedicalCardId();
        final String package_id = getIntent().getStringExtra("extra_package_id");
        presenter.buyProgramTinkoff(package_id,
                token);
    }

    @Override
    public void requestPurchase() {

        final String token = AppState.getInstance().views.getMedicalCardId();
        final String package_id = getIntent().getStringExtra("extra_package_id");
        presenter.buyOrderProgram(package_id,
                token);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * Each constant pairs a receiver with its intent filter. currentActivity is the only link from
     * these static receivers to a live screen, so they rely on being registered only while it is
     * set.
     */
    public enum EnrollReceiverType
    {
        /**
         * Re-enables the enroll button when a broadcast with this action arrives; PROGRAM_ENROLL
         * uses the same action string, so both run on one broadcast.
         */
        PROGRAM_ENROLL_QUERY_FINISHED(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Fragment fragment =
                        currentActivity.getSupportFragmentManager().findFragmentById(R.id.program_enroll_fragment_container);

                if (fragment instanceof ProgramEnrollFragment)
                {
                    Button button = ((ProgramEnrollFragment)fragment).button;

                    if (button != null)
                    {
                        button.setEnabled(true);
                    }
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. intent_buy_program")),
        /**
         * On success, reloads the balance, closes this screen and opens the user screen on its
         * program list.
         */
        PROGRAM_ENROLL(new ActionReceiver()
        {
            @Override
            public void handleSuccess(Context context, Intent intent)
            {
                currentActivity.presenter.loadBalance();

                currentActivity.finish();

                UserActivity.startWithProgramList(currentActivity, false);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. intent_buy_program")),
        /**
         * A successful promo activation asks the shown fragment to refresh if it supports that,
         * which for ProgramEnrollFragment requests the groups again.
         */
        ACTIVATE_PROMO(new ActionReceiver()
        {
            @Override
            public void handleSuccess(Context context, Intent intent)
            {
                Fragment fragment =
                        currentActivity.getSupportFragmentManager().findFragmentById(R.id.program_enroll_fragment_container);

                if (fragment instanceof Refreshable)
                {
                    ((Refreshable)fragment).refresh();
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activate_promo")),
        /**
         * Re-enables the button like the first entry, here for the payment-info action it shares
         * with GET_PAYMENT_INFO.
         */
        GET_PAYMENT_INFO_QUERY_FINISHED(new ActionReceiver()
        {
            @Override
            public void handleSuccess(Context context, Intent intent)
            {
                Fragment fragment =
                        currentActivity.getSupportFragmentManager().findFragmentById(R.id.program_enroll_fragment_container);

                if (fragment instanceof ProgramEnrollFragment)
                {
                    Button button = ((ProgramEnrollFragment)fragment).button;

                    if (button != null)
                    {
                        button.setEnabled(true);
                    }
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")),
        /**
         * On success, the payment screen opens and this one closes.
         */
        GET_PAYMENT_INFO(new ActionReceiver()
        {
            @Override
            public void handleSuccess(Context context, Intent intent)
            {
                Intent i = new Intent(currentActivity, PaymentActivity.class);
                currentActivity.startActivity(i);
                currentActivity.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info"));

        public final BroadcastReceiver receiver;
        public final IntentFilter filter;
        /**
         * Static owner of the registered receivers; null while no instance is started.
         */
        public static ProgramEnrollActivity currentActivity;

        EnrollReceiverType(BroadcastReceiver receiver,
                           IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        public static void unregisterReceivers() {
            // Uses the current owner as the context, so it must be called while currentActivity is
            // set.
            for (EnrollReceiverType receiverType : EnrollReceiverType.values()) {
                LocalBroadcastManager.getInstance(currentActivity)
                        .unregisterReceiver(receiverType.receiver);
            }

            // Called when the holding activity stops or when a different activity takes over.
            currentActivity = null;
        }
    }
}
