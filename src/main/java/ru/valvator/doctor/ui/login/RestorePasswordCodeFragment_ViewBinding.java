/*
 * Binds the restore-code screen's views into RestorePasswordCodeFragment fields and attaches click
 * handlers for its three buttons, each forwarding to the fragment's listener. Submitting checks
 * only that the code is not empty, disables the submit button and passes the code on. Resending
 * reads the country id and phone from the fragment's arguments, and changing the phone just
 * notifies the listener. The handlers read target.listener at click time, so they rely on the
 * fragment still being attached.
 */
package ru.valvator.doctor.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.meltetra.R;

public class RestorePasswordCodeFragment_ViewBinding implements Unbinder {
    public RestorePasswordCodeFragment_ViewBinding(final RestorePasswordCodeFragment target, View source) {
        target.codeTil = Utils.findRequiredViewAsType(source, R.id.restore_code_til, "field 'codeTil'", TextInputLayout.class);
        target.codeInfo = Utils.findRequiredViewAsType(source, R.id.restore_code_info, "field 'codeInfo'", TextView.class);
        target.codeEditText = Utils.findRequiredViewAsType(source, R.id.restore_code_edit_text, "field 'codeEditText'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.restore_code_button, "field 'submitButton' and method 'submitCode'");
        target.submitButton = Utils.castView(view, R.id.restore_code_button, "field 'submitButton'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                String code = target.codeEditText.getText().toString();
                // An empty code shows an error and leaves the button state unchanged, so the user
                // can type and submit again.
                if (code.isEmpty()) {
                    target.codeTil.setErrorEnabled(true);
                    target.codeTil.setError(target.getString(R.string.code_is_empty));
                    target.codeEditText.getBackground().clearColorFilter();
                } else {
                    target.codeTil.setErrorEnabled(false);
                    target.codeTil.setError("");
                    // Disabling the button before the callback blocks a repeated submit. The
                    // fragment's text watcher enables it again only after the text changes to
                    // exactly the configured code length.
                    target.submitButton.setEnabled(false);
                    target.listener.onSubmitCode(code);
                }
            }
        });
        view = Utils.findRequiredView(source, R.id.restore_code_button_another_sms, "field 'anotherSmsButton' and method 'resendSms'");
        target.anotherSmsButton = Utils.castView(view, R.id.restore_code_button_another_sms, "field 'anotherSmsButton'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both values come from the arguments bundle under extra_country_id and
                // extra_phone, which whoever creates the fragment must supply.
                String countryId = target.getArguments().getString("extra_country_id");
                String phone = target.getArguments().getString("extra_phone");
                target.listener.resendSms(countryId, phone);
            }
        });
        view = Utils.findRequiredView(source, R.id.restore_code_button_change_phone, "field 'changePhoneButton' and method 'changePhone'");
        target.changePhoneButton = Utils.castView(view, R.id.restore_code_button_change_phone, "field 'changePhoneButton'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.listener.onChangePhoneClick();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
