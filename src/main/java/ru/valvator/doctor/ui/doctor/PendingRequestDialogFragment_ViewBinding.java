/*
 * Wires the pending-request dialog's views into PendingRequestDialogFragment and attaches its
 * listeners, so the fragment can collect a name, email, date and phone number and pass them on.
 * The constructor looks up each view by id and stores it in a field on the target. It then gives
 * the date field focus and touch handlers that defer to the fragment. It also gives the submit
 * button a click handler that checks all four inputs. Only when every check passes does the click
 * forward the values to target.listener.onRequestConfirmed and call target.setLoadingState(false),
 * so the listener must be set before the button is used.
 */
package ru.valvator.doctor.ui.doctor;

import android.annotation.SuppressLint;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

public class PendingRequestDialogFragment_ViewBinding implements Unbinder {
    /**
     * Each lookup throws if its id is absent from source, and the quoted text names the field in
     * that error, so every id here must exist in the inflated layout. The lint suppression covers
     * the touch listener on the date field, which never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public PendingRequestDialogFragment_ViewBinding(final PendingRequestDialogFragment target, View source) {
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.pending_request_email, "field 'emailEditText'", EditText.class);
        target.emailTil = Utils.findRequiredViewAsType(source, R.id.pending_request_email_til, "field 'emailTil'", TextInputLayout.class);
        target.codeSpinner = Utils.findRequiredViewAsType(source, R.id.pending_request_codes_spinner, "field 'codeSpinner'", Spinner.class);
        target.phoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.pending_request_phone_number_edit, "field 'phoneNumberEditText'", EditText.class);
        target.phoneNumberTil = Utils.findRequiredViewAsType(source, R.id.pending_request_phone_number_edit_til, "field 'phoneNumberTil'", TextInputLayout.class);
        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.pending_request_name, "field 'nameEditText'", EditText.class);
        target.nameTil = Utils.findRequiredViewAsType(source, R.id.pending_request_name_til, "field 'nameTil'", TextInputLayout.class);
        target.dateTil = Utils.findRequiredViewAsType(source, R.id.pending_request_date_til, "field 'dateTil'", TextInputLayout.class);
        View date;
        // The date view is looked up once and serves as the field value and as the source of both
        // the focus and the touch callbacks.
        date = Utils.findRequiredView(source, R.id.pending_request_date, "field 'dateEditText', method 'onDateSelect', and method 'onDateTouch'");
        target.dateEditText = Utils.castView(date, R.id.pending_request_date, "field 'dateEditText'", EditText.class);
        date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                target.onDateSelect(view, hasFocus);
            }
        });
        // The handler returns whatever onDateTouch returns, so the fragment decides whether the
        // touch is consumed before the EditText's own touch handling runs.
        date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return target.onDateTouch(event);
            }
        });
        View submit;
        submit = Utils.findRequiredView(source, R.id.pending_request_submit, "field 'submit' and method 'submit'");
        target.submit = Utils.castView(submit, R.id.pending_request_submit, "field 'submit'", Button.class);
        // DebouncingOnClickListener drops a repeated tap that arrives before the previous click is
        // handled, so a fast double tap does not submit twice.
        submit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                final String name = target.nameEditText.getText().toString();
                final String email = target.emailEditText.getText().toString();
                final String date = target.dateEditText.getText().toString();
                final String phone;
                // The selected Country's code is prefixed to the typed number; with no selection
                // the typed number is used alone. For example, code "7" with typed "9001234567"
                // gives "79001234567", which is 11 characters.
                if (target.codeSpinner.getSelectedItem() != null) {
                    final Country item = (Country) target.codeSpinner.getSelectedItem();
                    phone = item.code + target.phoneNumberEditText.getText().toString();
                } else {
                    phone = target.phoneNumberEditText.getText().toString();
                }
                // errors starts true and any failing check sets it false, so true means every
                // field passed. All four checks run whatever the earlier ones found, so every
                // invalid field shows its message at once.
                boolean errors = true;
                if (name.isEmpty()) {
                    errors = false;
                    target.nameTil.setErrorEnabled(true);
                    target.nameTil.setError(target.getString(R.string.toast_name_not_valid));
                    // A failed field shows its message on its TextInputLayout and clears any color
                    // filter on the edit text's background; a passing field has its error turned
                    // off and emptied, which removes a message left from an earlier attempt.
                    target.nameEditText.getBackground().clearColorFilter();
                } else {
                    target.nameTil.setErrorEnabled(false);
                    target.nameTil.setError("");
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    errors = false;
                    target.emailTil.setErrorEnabled(true);
                    target.emailTil.setError(target.getString(R.string.toast_email_not_valid));
                    target.emailEditText.getBackground().clearColorFilter();
                } else {
                    target.emailTil.setErrorEnabled(false);
                    target.emailTil.setError("");
                }
                if (date.isEmpty()) {
                    errors = false;
                    target.dateTil.setErrorEnabled(true);
                    target.dateTil.setError(target.getString(R.string.date_not_valid));
                    target.dateEditText.getBackground().clearColorFilter();
                } else {
                    target.dateTil.setErrorEnabled(false);
                    target.dateTil.setError("");
                }

                // An empty phone or one with any non-digit fails the pattern first, so the length
                // message appears only for all-digit input. The accepted length is 11 to 13 digits
                // inclusive: the 11-digit example above passes, while 10 or 14 digits shows the
                // length error.
                if (!phone.matches("[0-9]+")) {
                    errors = false;
                    target.phoneNumberTil.setErrorEnabled(true);
                    target.phoneNumberTil.setError(target.getString(R.string.wrong_phone_pattern));
                    target.phoneNumberEditText.getBackground().clearColorFilter();
                } else if (!(phone.length() >= 11 && phone.length() <= 13)) {
                    errors = false;
                    target.phoneNumberTil.setErrorEnabled(true);
                    target.phoneNumberTil.setError(target.getString(R.string.wrong_phone_length));
                    target.phoneNumberEditText.getBackground().clearColorFilter();
                } else {
                    target.phoneNumberTil.setErrorEnabled(false);
                    target.phoneNumberTil.setError("");
                }

                // Only with all four fields valid are the values passed to the listener, in the
                // order email, name, phone, date; the loading state is then set with false.
                if (errors) {
                    target.listener.onRequestConfirmed(email, name, phone, date);
                    target.setLoadingState(false);
                }
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.pending_request_root, "field 'root'", ViewGroup.class);
        target.holder = Utils.findRequiredView(source, R.id.pending_request_holder, "field 'holder'");
    }

    @Override
    public void unbind() {
    }
}
