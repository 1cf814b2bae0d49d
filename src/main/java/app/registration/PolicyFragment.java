/*
 * Registration step where the user enters a program code. The add button is enabled only while the
 * code field has text, and a click locks the field and button and passes the raw text to
 * ApiRequests.requestPolicyParamsByCode. The skip button calls the host's onSkip when the host
 * implements RegistrationCallbacks. Nothing in this class re-enables the controls after a request,
 * so unlocking must come from outside.
 */
package app.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.data.ApiRequests;
import app.auth.ui.SmsButtonVisibility;
import app.chat.call.BaseCallFragment;

import ru.valvator.meltetra.R;

public class PolicyFragment extends BaseCallFragment implements SmsButtonVisibility {

    public static final String TAG = PolicyFragment.class.getName();

    public RegistrationCallbacks listener;
    public ApiRequests presenter;

    public TextView policyText;
    public Button addProgramButton;
    public Button skipButton;

    public TextWatcher policyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text disables the button, so an empty code cannot be submitted by clicking.
            if (s.length() > 0) {
                addProgramButton.setEnabled(true);
            } else {
                addProgramButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addProgramButton) {
                // Both controls are disabled before the request to block a second submit while it
                // runs; the text is sent untrimmed.
                addProgramButton.setEnabled(false);
                policyText.setEnabled(false);
                presenter.requestPolicyParamsByCode(policyText.getText().toString());
            } else if (view == skipButton) {
                if (listener != null) {
                    // Skipping here calls onSkip, whereas the email step calls onDismiss.
                    listener.onSkip();
                }
            }
        }
    };

    @Override
    public void setSmsButtonHidden(boolean isHidden) {
        if (isHidden) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RegistrationCallbacks) {
            listener = (RegistrationCallbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_policy, container, false);

        notifyCallAction(R.string.policy_title_add_program);

        presenter = new ApiRequests(getContext());

        policyText = (TextView) v.findViewById(R.id.policy_text);
        policyText.addTextChangedListener(policyWatcher);

        addProgramButton = (Button) v.findViewById(R.id.add_program_button);
        addProgramButton.setOnClickListener(clickListener);

        skipButton = (Button) v.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(clickListener);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        // Clearing the host keeps a late skip click from reaching a detached activity.
        listener = null;
        super.onDetach();
    }
}
