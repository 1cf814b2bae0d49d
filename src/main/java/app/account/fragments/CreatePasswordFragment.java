/*
 * Lets a user who has no password set one. The two inputs must be equal and 6 to 64 characters
 * long, and a valid password goes to the host through PasswordCreateListener. onCreateView binds
 * the fields and wires the submit button. onAttach picks up the listener only if the host
 * implements it, and onDetach drops it. On a valid submit with a listener present, both inputs and
 * the button are disabled before the callback, which blocks further submits from this view;
 * nothing in this code enables them again.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;

import app.chat.call.BaseCallFragment;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class CreatePasswordFragment extends BaseCallFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    //region Logger tag
    public static final String TAG = CreatePasswordFragment.class.getName();
    //endregion

    //region Interface listener
    public interface PasswordCreateListener {
        void onPasswordCreated(String password);
    }

    public PasswordCreateListener listener;
    //endregion

    //region Fields and callback
    public EditText passwordInput;
    public EditText confirmInput;
    public Button submitButton;
    public TextInputLayout passwordLayout;
    public TextInputLayout confirmLayout;
    public ScrollView scrollView;

    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = passwordInput.getText().toString();
            String passwordConfirm = confirmInput.getText().toString();

            // Controls are disabled only when a listener exists; without one, a valid submit
            // leaves the form editable and sends nothing.
            if (validatePasswords(password, passwordConfirm)) {
                if (listener != null) {
                    passwordInput.setEnabled(false);
                    confirmInput.setEnabled(false);
                    submitButton.setEnabled(false);
                    listener.onPasswordCreated(password);
                }
            }
        }
    };

    @Override
    public boolean canScroll() {
        // Reports scrollable content only after the scroll view has left its top position; false
        // while the view is unbound.
        return scrollView != null && scrollView.getScrollY() > 0;
    }
    //endregion

    //region Business methods
    public final boolean validatePasswords(String newPassword, String confirm) {
        // Uses the same ordered checks as the change-password screen minus the old-password step:
        // mismatch first, then fewer than 6 or more than 64 characters. Each passing step clears
        // its own errors. Example: "abcdef" in both fields passes. "abc" in both fields fails with
        // the too-short message on the first field only, and the confirm field's error stays
        // cleared.
        if (!newPassword.equals(confirm)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_passwords_not_matches));
            confirmLayout.setErrorEnabled(true);
            confirmLayout.setError(getString(R.string.toast_passwords_not_matches));
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            confirmLayout.setErrorEnabled(false);
            passwordLayout.setError("");
            confirmLayout.setError("");
        }

        if (newPassword.length() < 6) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_too_short_password));
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError("");
        }

        if (newPassword.length() > 64) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_too_long_password));
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError("");
        }

        return true;
    }
    //endregion

    //region Framework method override
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PasswordCreateListener) {
            // No exception for a host without the interface; the submit listener then just does
            // nothing on valid input.
            listener = (PasswordCreateListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_password, container, false);

        passwordInput = (EditText) rootView.findViewById(R.id.create_password);
        confirmInput = (EditText) rootView.findViewById(R.id.create_password_confirm);
        submitButton = (Button) rootView.findViewById(R.id.create_password_submit);
        submitButton.setOnClickListener(submitClickListener);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.create_password_til);
        confirmLayout = (TextInputLayout) rootView.findViewById(R.id.create_password_confirm_til);
        scrollView = (ScrollView) rootView.findViewById(R.id.create_password_scroll_view);

        notifyCallAction(R.string.create_password_toolbar_title);

        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
    //endregion
}
