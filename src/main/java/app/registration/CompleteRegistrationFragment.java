/*
 * Registration step that asks for an email address. A text watcher enables the add button only
 * while the field is non-empty, and the click handler checks the text against the platform email
 * pattern before sending it through ApiRequests.setEmail. Validation also toggles an error label
 * and an error-color tint on the field. The skip button forwards to the host's
 * RegistrationCallbacks.onDismiss; the host is captured in onAttach only if it implements that
 * interface, and it is cleared in onDetach.
 */
package app.registration;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.data.ApiRequests;
import app.auth.ui.SmsButtonVisibility;
import app.chat.call.BaseCallFragment;

import ru.valvator.meltetra.R;

public class CompleteRegistrationFragment extends BaseCallFragment implements SmsButtonVisibility {

    public static final String TAG = CompleteRegistrationFragment.class.getName();

    /**
     * Host activity, or null when it does not implement RegistrationCallbacks or after detach,
     * which is why callers check it first.
     */
    public RegistrationCallbacks listener;
    public ApiRequests presenter;

    public TextView emailText;
    public TextView errorText;
    public Button addEmailButton;
    public Button skipButton;

    public TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only length is checked here, so any single character enables the button; the format
            // is checked on click.
            if (s.length() > 0) {
                addEmailButton.setEnabled(true);
            } else {
                addEmailButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addEmailButton) {
                String email = emailText.getText().toString();
                // After a valid submit the field and button stay disabled until the host unlocks
                // them on a refusal.
                if (validateEmail(email)) {
                    emailText.setEnabled(false);
                    addEmailButton.setEnabled(false);
                    presenter.setEmail(email, true);
                }

            } else if (view == skipButton) {
                if (listener != null) {
                    listener.onDismiss();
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

    /**
     * Returns whether the text matches Patterns.EMAIL_ADDRESS and updates the UI as it goes: a
     * failure shows errorText and tints the field background with the error color via SRC_IN,
     * while a match hides the label (INVISIBLE, keeping its space) and clears the tint.
     */
    public final boolean validateEmail(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorText.setVisibility(View.INVISIBLE);
            emailText.getBackground().clearColorFilter();
            return true;
        } else {
            errorText.setVisibility(View.VISIBLE);
            emailText.getBackground().setColorFilter(getResources().getColor(R.color.input_sms_code_wrong_code), PorterDuff.Mode.SRC_IN);
            return false;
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
        View v = inflater.inflate(R.layout.fragment_complete_registration, container, false);

        notifyCallAction(R.string.complete_registration_title);

        // A fresh ApiRequests bound to this fragment's context is created each time the view is
        // built.
        presenter = new ApiRequests(getContext());

        emailText = (TextView) v.findViewById(R.id.email_text);
        emailText.addTextChangedListener(emailWatcher);
        errorText = (TextView) v.findViewById(R.id.error_text);
        addEmailButton = (Button) v.findViewById(R.id.add_email_button);
        addEmailButton.setOnClickListener(clickListener);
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
        // Dropping the host reference stops later clicks from calling into an activity this
        // fragment no longer belongs to.
        listener = null;
        super.onDetach();
    }

}
