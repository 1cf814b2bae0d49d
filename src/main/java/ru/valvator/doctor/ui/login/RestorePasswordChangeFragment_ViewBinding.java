/*
 * Binds the new-password screen's views into RestorePasswordChangeFragment fields and attaches a
 * submit handler. The handler checks the two entered passwords and, if they pass, hands them to
 * the fragment's listener together with the code from the fragment's arguments. The checks run in
 * a fixed order: the match check comes first, and the length check runs only once both entries
 * agree. Each failed check shows a message on the matching TextInputLayout and stops the listener
 * call.
 */
package ru.valvator.doctor.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.meltetra.R;

public class RestorePasswordChangeFragment_ViewBinding implements Unbinder {
    /**
     * Each required lookup throws an exception naming the field if the inflated layout lacks that
     * id, so the layout and these ids must be changed together.
     */
    public RestorePasswordChangeFragment_ViewBinding(final RestorePasswordChangeFragment target, View source) {
        target.passwordTil = Utils.findRequiredViewAsType(source, R.id.restore_password_change_new_password_til, "field 'passwordTil'", TextInputLayout.class);
        target.passwordConfirmTil = Utils.findRequiredViewAsType(source, R.id.restore_password_change_new_password_confirm_til, "field 'passwordConfirmTil'", TextInputLayout.class);
        target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.restore_password_change_new_password, "field 'passwordEdit'", EditText.class);
        target.passwordConfirmEdit = Utils.findRequiredViewAsType(source, R.id.restore_password_change_new_password_confirm, "field 'passwordConfirmEdit'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.restore_password_change_password_submit, "field 'submit' and method 'submit'");
        target.submit = Utils.castView(view, R.id.restore_password_change_password_submit, "field 'submit'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The fragment must have an arguments bundle, or this call throws; the code is
                // passed unchanged to changePassword.
                String code = target.getArguments().getString("extra_code");
                String password = target.passwordEdit.getText().toString();
                String passwordConfirm = target.passwordConfirmEdit.getText().toString();
                boolean valid = true;
                // On a mismatch both layouts show the same message and the length rules are
                // skipped, so 'abc' against 'abcd' reports only the mismatch and not the short
                // length.
                if (!password.equals(passwordConfirm)) {
                    target.passwordTil.setErrorEnabled(true);
                    target.passwordTil.setError(target.getString(R.string.toast_passwords_not_matches));
                    target.passwordEdit.getBackground().clearColorFilter();
                    target.passwordConfirmTil.setErrorEnabled(true);
                    target.passwordConfirmTil.setError(target.getString(R.string.toast_passwords_not_matches));
                    target.passwordConfirmEdit.getBackground().clearColorFilter();
                    valid = false;
                } else {
                    target.passwordTil.setErrorEnabled(false);
                    target.passwordConfirmTil.setErrorEnabled(false);
                    target.passwordTil.setError("");
                    target.passwordConfirmTil.setError("");
                    // Password length must be between 6 and 64 characters
                    if (password.length() < 6) {
                        // Length errors appear only on the first field, since both entries are
                        // already known to be equal here.
                        target.passwordTil.setErrorEnabled(true);
                        target.passwordTil.setError(target.getString(R.string.toast_too_short_password));
                        target.passwordEdit.getBackground().clearColorFilter();
                        valid = false;
                    } else {
                        // Six characters is the shortest length that reaches this branch; the
                        // upper bound then accepts exactly 64 characters and rejects 65.
                        target.passwordTil.setErrorEnabled(false);
                        target.passwordTil.setError("");
                        if (password.length() <= 64) {
                            target.passwordTil.setErrorEnabled(false);
                            target.passwordTil.setError("");
                        } else {
                            target.passwordTil.setErrorEnabled(true);
                            target.passwordTil.setError(target.getString(R.string.toast_too_long_password));
                            target.passwordEdit.getBackground().clearColorFilter();
                            valid = false;
                        }
                    }
                }
                // valid stays true only when no branch above set it false, so the listener is
                // called only with two equal passwords of 6 to 64 characters.
                if (valid) {
                    target.listener.changePassword(code, password, passwordConfirm);
                }
                target.submit.setEnabled(false);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
