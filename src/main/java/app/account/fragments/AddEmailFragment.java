/*
 * Lets the user add an email when the stored profile has none, or change the one it has.
 * onCreateView reads the stored address from AppState, picks the toolbar title and pre-fills the
 * input. A click on submit validates the typed text. A valid address locks the form and goes to
 * ApiRequests.setEmail, flagged as adding or changing.
 */
package app.account.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseCallFragment;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class AddEmailFragment extends BaseCallFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    public static final String TAG = AddEmailFragment.class.getName();

    public EditText emailInput;

    public ApiRequests apiRequests;
    public TextInputLayout emailLayout;
    public Button submitButton;

    public String email;

    /**
     * Acts only for the submit button. The local email is the typed text, while
     * AddEmailFragment.this.email is the address stored when the view was created.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == submitButton) {
                String email = emailInput.getText().toString();

                if (!validateEmail(email)) return;

                // Both controls stay disabled once a request is sent, because this class never
                // re-enables them, so the same address cannot be submitted twice.
                emailInput.setEnabled(false);
                submitButton.setEnabled(false);

                boolean isAdding = (AddEmailFragment.this.email == null) ||
                        AddEmailFragment.this.email.isEmpty();

                apiRequests.setEmail(email, isAdding);
            }
        }
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_email, container, false);

        // Kept in the field so the click listener can later tell adding from changing without
        // reading AppState again.
        email = AppState.getInstance().userInfo.email;
        if (email == null || email.isEmpty())
            notifyCallAction(R.string.add_email_toolbar_title);
        else
            notifyCallAction(R.string.change_email_toolbar_title);

        apiRequests = new ApiRequests(getActivity());
        emailInput = view.findViewById(R.id.add_email);

        // Only a non-null address is shown, and an empty one leaves the input blank.
        if (email != null)
            emailInput.setText(email);

        emailLayout = view.findViewById(R.id.add_email_til);
        submitButton = view.findViewById(R.id.add_email_submit);
        submitButton.setOnClickListener(submitClickListener);

        return view;
    }

    /**
     * Checks against Android's Patterns.EMAIL_ADDRESS. A failure shows the error on the
     * TextInputLayout and returns false. A match hides the error and returns true.
     */
    public final boolean validateEmail(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.toast_email_not_valid));
            // Removes any color filter on the input's background when the error is shown.
            emailInput.getBackground().clearColorFilter();
            return false;
        }
        emailLayout.setErrorEnabled(false);
        emailLayout.setError("");
        return true;
    }

    @Override
    public boolean canScroll() {
        // Always false, whatever the screen's state.
        return false;
    }
}
