/*
 * Collects the old password, a new password and its confirmation, checks them locally and passes
 * valid input to the hosting activity through PasswordChangeListener. onAttach requires the host
 * to implement that interface and throws otherwise. onCreateView binds the inputs, their
 * TextInputLayout wrappers and the scroll view, then wires the submit button. On submit,
 * validateInputs stops at the first failing check, shows its error and returns false. The listener
 * is called only when every check passes, and it receives the new password first and the old one
 * last.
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

public class ChangePasswordFragment extends BaseCallFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    //region Logger tag
    public static final String TAG = ChangePasswordFragment.class.getName();
    //endregion

    //region Fields
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public Button submitButton;
    public TextInputLayout oldPasswordLayout;
    public TextInputLayout newPasswordLayout;
    public TextInputLayout confirmPasswordLayout;
    public ScrollView scrollView;
    //endregion

    //region Business methods
    public final boolean validateInputs(String oldPassword, String newPassword, String confirmPassword) {
        // Checks run in a fixed order and stop at the first failure: empty old password, new and
        // confirm differ, new shorter than 6, new longer than 64. Each passing check clears the
        // errors it owns, so messages from an earlier attempt disappear as the user corrects them.
        // Example: old "a", new "abc", confirm "abc" passes the first two checks and then fails
        // with the too-short message on the new-password field only.
        if (oldPassword.isEmpty()) {
            oldPasswordLayout.setErrorEnabled(true);
            oldPasswordLayout.setError(getString(R.string.empty_old_password));
            return false;
        } else {
            oldPasswordLayout.setErrorEnabled(false);
            oldPasswordLayout.setError("");
        }

        // Equality is checked before length, so a mismatched pair never shows a length error even
        // when both are too short. This is also the only place the confirm field's error is
        // cleared.
        if (!newPassword.equals(confirmPassword)) {
            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.toast_passwords_not_matches));
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.toast_passwords_not_matches));
            return false;
        } else {
            newPasswordLayout.setErrorEnabled(false);
            confirmPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError("");
            confirmPasswordLayout.setError("");
        }

        // Lengths count chars, and 6 to 64 inclusive pass: a 6-character password passes here, and
        // a 65-character one fails at the next check.
        if (newPassword.length() < 6) {
            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.toast_too_short_password));
            return false;
        } else {
            newPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError("");
        }

        if (newPassword.length() > 64) {
            newPasswordLayout.setErrorEnabled(true);
            newPasswordLayout.setError(getString(R.string.toast_too_long_password));
            return false;
        } else {
            newPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError("");
        }

        return true;

    }

    @Override
    public boolean canScroll() {
        // Reports scrollable content only after the scroll view has moved down from its top;
        // before onCreateView binds it the null check gives false.
        return scrollView != null && scrollView.getScrollY() > 0;
    }
    //endregion

    //region Interface listener
    public interface PasswordChangeListener {
        void onPasswordChangeRequested(String newPass, String newPassConfirm, String oldPass);
    }

    public PasswordChangeListener listener;
    //endregion

    //region Framework methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without PasswordChangeListener fails at once, so listener is
        // non-null while the fragment is attached.
        if (context instanceof PasswordChangeListener) {
            listener = (PasswordChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPasswordChangeFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        oldPasswordInput = (EditText) rootView.findViewById(R.id.change_old_password);
        newPasswordInput = (EditText) rootView.findViewById(R.id.change_new_password);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.change_new_password_confirm);
        submitButton = (Button) rootView.findViewById(R.id.change_password_submit);
        oldPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.change_old_password_til);
        newPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.change_new_password_til);
        confirmPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.change_new_password_confirm_til);
        scrollView = (ScrollView) rootView.findViewById(R.id.change_password_scroll_view);

        submitButton.setOnClickListener(submitClickListener);

        notifyCallAction(R.string.change_password_toolbar_title);

        return rootView;
    }

    public final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            if (validateInputs(oldPassword, newPassword, confirmPassword)) {
                // Argument order is new, confirmation, old, which follows the interface
                // declaration rather than the order the fields were read.
                listener.onPasswordChangeRequested(newPassword, confirmPassword, oldPassword);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment no longer refers to the activity.
        listener = null;
    }
    //endregion
}
