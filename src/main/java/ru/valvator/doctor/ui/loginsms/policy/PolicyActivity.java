/*
 * Runs the steps that follow registration in one fragment container: the policy code screen, the
 * policy parameters screen and the e-mail screen, chosen from the flags given to start. The
 * fragments send requests, and the answers come back as local broadcasts. PolicyReceiver registers
 * those receivers in onStart and removes them in onStop, and every handler works on the instance
 * stored in PolicyReceiver.activity. A success moves the flow forward through showParams, onSkip
 * or onDismiss, while a refusal or a failure calls unlockInput so the current screen can be edited
 * again.
 */
package ru.valvator.doctor.ui.loginsms.policy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.auth.ui.SmsButtonVisibility;
import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.net.ActionReceiver;
import app.registration.CompleteRegistrationFragment;
import app.registration.PolicyFragment;
import app.registration.PolicyParamsFragment;
import app.registration.RegistrationCallbacks;
import app.util.AgeFormatter;

import ru.valvator.meltetra.R;

/**
 * Finishes a new registration: attaches an insurance policy by its code (code, then its
 * parameters) and/or adds an e-mail, as the need_action_after_register answer asked. Results come
 * back as local broadcasts handled by PolicyReceiver, which reaches the activity through a static
 * field.
 */
public class PolicyActivity extends BaseActivity implements PickerListener, RegistrationCallbacks {

    /**
     * Set in onCreate. The picker callbacks below look the toolbar up again instead of using this
     * field.
     */
    public Toolbar toolbar;

    // Local broadcast receivers bound to the currently started activity.
    public enum PolicyReceiver {
        /**
         * The parameters found for the code are asked for on the next screen.
         */
        PARAMS_BY_CODE(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The params from the broadcast go unchanged into the PolicyParamsFragment
                // arguments, under the same key.
                PolicyActivity.showParams(PolicyReceiver.activity, intent.getParcelableExtra("extra_params"));
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }

            @Override
            public void handleFailure(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_params_by_code")),

        ADD_PROGRAM_BY_CODE(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // A policy attached from its code counts as a finished policy step, so the flow
                // goes on as if skipped: either the e-mail step or finish.
                PolicyReceiver.activity.onSkip();
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }

            @Override
            public void handleFailure(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.add_program_by_code")),

        SET_EMAIL(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The e-mail is saved, which ends the registration steps, so the screen closes.
                PolicyReceiver.activity.onDismiss();
            }

            @Override
            public void handleNotOk(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }

            @Override
            public void handleFailure(Context context, Intent intent) {
                PolicyActivity.unlockInput(PolicyReceiver.activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.set_email"));

        /**
         * Only one activity is bound at a time. It is set in onStart and cleared in onStop.
         */
        @SuppressLint("StaticFieldLeak")
        public static PolicyActivity activity;
        /**
         * The receiver and filter pair for each constant; onStart registers all of the pairs and
         * unregister removes all of them.
         */
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        PolicyReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Does nothing unless the given activity is the one currently bound.
         */
        public static void unregister(PolicyActivity activity) {
            // Comparing with the bound instance keeps a late onStop from an older activity from
            // removing the receivers of a newer one that has already started.
            if (PolicyReceiver.activity != null && PolicyReceiver.activity.equals(activity)) {
                for (PolicyReceiver receiver : PolicyReceiver.values()) {
                    LocalBroadcastManager.getInstance(PolicyReceiver.activity).unregisterReceiver(receiver.receiver);
                }
                PolicyReceiver.activity = null;
            }
        }
    }

    /**
     * needPolicy makes the flow open on the policy code screen; otherwise the e-mail screen comes
     * first. needEmail makes onSkip show the e-mail screen once the policy steps are over.
     */
    public static void start(Context context, boolean needPolicy, boolean needEmail) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra("need_attach_policy", needPolicy);
        intent.putExtra("need_attach_email", needEmail);
        context.startActivity(intent);
    }

    public static Fragment getCurrentFragment(PolicyActivity activity) {
        // Returns whichever step fragment is in the container now, or null if no fragment has been
        // placed there yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.policy_fragment_container);
    }

    public static void showParams(PolicyActivity activity, Parcelable params) {
        Fragment fragment = new PolicyParamsFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_params", params);
        fragment.setArguments(args);
        // Replacing keeps only one step in the container. No back stack entry is added, so the
        // code screen is not kept behind the parameters screen.
        activity.replaceFragment(fragment, PolicyParamsFragment.TAG);
    }

    /**
     * A refused or failed request unlocks the screen that sent it, so the user can correct the
     * input or skip.
     */
    public static void unlockInput(PolicyActivity activity) {
        Fragment fragment = getCurrentFragment(activity);
        // Each branch turns back on the input and the button of that screen. Any other fragment,
        // or null, is left as it is.
        if (fragment instanceof PolicyFragment) {
            ((PolicyFragment) fragment).policyText.setEnabled(true);
            ((PolicyFragment) fragment).addProgramButton.setEnabled(true);
        } else if (fragment instanceof PolicyParamsFragment) {
            ((PolicyParamsFragment) fragment).setParamsEnabled(true);
            ((PolicyParamsFragment) fragment).addProgramButton.setEnabled(true);
        } else if (fragment instanceof CompleteRegistrationFragment) {
            ((CompleteRegistrationFragment) fragment).emailText.setEnabled(true);
            ((CompleteRegistrationFragment) fragment).addEmailButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        toolbar = findViewById(R.id.toolbar);
        // On recreation the fragment manager restores the shown step.
        if (savedInstanceState == null) {
            // The policy flag decides the first screen. With both flags set, the e-mail step is
            // reached later through onSkip.
            if (getIntent().getBooleanExtra("need_attach_policy", false)) {
                replaceFragment(new PolicyFragment(), PolicyFragment.TAG);
            } else {
                replaceFragment(new CompleteRegistrationFragment(), CompleteRegistrationFragment.TAG);
            }
        }
        // Hides the skip button while the keyboard is shown, for the steps that support it.
        AgeFormatter.attachKeyboardListener(this, isVisible -> {
            final Fragment fragment = getCurrentFragment(this);
            if (fragment instanceof SmsButtonVisibility) {
                ((SmsButtonVisibility) fragment).setSmsButtonHidden(isVisible);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Releases an instance that is still bound, for example when a new activity starts before
        // the old one stops. Passing the bound instance itself makes the equality check in
        // unregister pass whenever one is bound.
        PolicyReceiver.unregister(PolicyReceiver.activity);
        PolicyReceiver.activity = this;
        for (PolicyReceiver receiver : PolicyReceiver.values()) {
            LocalBroadcastManager.getInstance(PolicyReceiver.activity).registerReceiver(receiver.receiver, receiver.filter);
        }
    }

    @Override
    public void onStop() {
        // Receivers are removed first, while this instance is still the bound one.
        PolicyReceiver.unregister(this);
        super.onStop();
    }

    public final void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.policy_fragment_container, fragment, tag);
        // commitAllowingStateLoss lets broadcast handlers change the step even after the state has
        // been saved. Such a change may be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The policy steps are done (attached or skipped): the e-mail step follows when it was asked
     * for, otherwise the screen closes.
     */
    @Override
    public void onSkip() {
        // Example: both flags true and the policy attached, so the e-mail screen is shown. A skip
        // on that screen then finds it current and finishes. Without need_attach_email, the
        // activity finishes at once.
        if (getIntent().getBooleanExtra("need_attach_email", false)
                && !(getCurrentFragment(this) instanceof CompleteRegistrationFragment)) {
            replaceFragment(new CompleteRegistrationFragment(), CompleteRegistrationFragment.TAG);
        } else {
            finish();
        }
    }

    /**
     * The e-mail step is done (added or skipped).
     */
    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onValuePicked(String value) {
        // Looked up and null-checked each time, so a pick made without a toolbar in the layout is
        // ignored.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(value);
        }
    }

    @Override
    public void onIndexPicked(int index) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // index is a string resource id.
            toolbar.setTitle(index);
        }
    }
}
