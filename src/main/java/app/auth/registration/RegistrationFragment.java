/*
 * Runs a sign-up form and reports its input to the host. On attach it joins the app-wide state
 * listeners and requires the host context to implement RegistrationListener. The view setup then
 * gives every input the same text watcher and the same focus listener. A field is only checked
 * once its key is in validStates, which happens the first time it loses focus; from then on every
 * keystroke in any input checks it again. The submit button is enabled only while name, email and
 * both passwords are non-empty and the phone length check passes. validStates is kept across
 * recreation through the saved-instance bundle, and country data arrives through onStateChanged.
 */
package app.auth.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.chat.call.BaseCallFragment;
import app.doctor.data.AppState;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

/**
 * Implements StateListener so that onStateChanged receives events once onAttach has added this
 * fragment to AppState's listeners.
 */
public class RegistrationFragment extends BaseCallFragment implements AppState.StateListener {

    public static final String TAG = RegistrationFragment.class.getName();

    public EditText nameField;
    public EditText emailField;
    public EditText passwordField;
    public EditText passwordConfirmField;
    public PhoneLayout phoneLayout;
    public SwitchCompat acceptSwitch;
    public Button submitButton;
    public TextView licenseInfoText;
    public TextView loginLinkText;

    public TextInputLayout nameLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public TextInputLayout passwordConfirmLayout;

    /**
     * Set from the host context in onAttach and set to null in onDetach. The submit handler and
     * both link spans call through it, so they depend on the fragment being attached.
     */
    public RegistrationFragment.RegistrationListener listener;

    /**
     * Holds the *_STATE keys of fields the user has left at least once. The text watcher checks
     * only these fields, so fields the user has not visited show no errors while typing.
     */
    public Set<String> validStates = new HashSet<>();

    public RegistrationFragment() {
    }

    /**
     * The license switch is checked first, and the handler returns with a toast before any field
     * is validated. Name and email are trimmed, but passwords are used exactly as typed.
     */
    public final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = nameField.getText().toString().trim();
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString();
            String passwordConfirm = passwordConfirmField.getText().toString();
            String phone = phoneLayout.getPhone();
            String countryId = phoneLayout.getCountryId();

            // should accept LicenseAgreement
            if (!acceptSwitch.isChecked()) {
                Toast.makeText(getContext(), R.string.toast_must_accept_license, Toast.LENGTH_SHORT).show();
                return;
            }

            // The non-short-circuit & makes every validator run, so every invalid field shows its
            // error at once. With && the first failure would stop the rest from running and hide
            // their errors.
            boolean isValid = validateName(name)
                    & validateEmail(email)
                    & validatePasswords(password, passwordConfirm)
                    & phoneLayout.validatePhone();

            if (!isValid) {
                return;
            }

            // disable while wait for the result
            submitButton.setEnabled(false);

            // In this class the button is enabled again only when the text watcher sees the next
            // edit.
            listener.register(name, email, password, phone, countryId);
        }
    };

    /**
     * The one instance is shared by all inputs, so it ignores which field changed and rereads
     * every field on each change.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // name
            String name = nameField.getText().toString().trim();
            if (validStates.contains(NAME_STATE)) validateName(name);

            // email
            String email = emailField.getText().toString().trim();
            if (validStates.contains(EMAIL_STATE)) validateEmail(email);

            // password
            String password = passwordField.getText().toString();
            String passwordConfirm = passwordConfirmField.getText().toString();
            // Both password keys are required, so no mismatch error appears while the confirm
            // field has not yet been left.
            if (validStates.contains(PASSWORD_STATE) && validStates.contains(PASSWORD_CONFIRM_STATE)) validatePasswords(password, passwordConfirm);

            // phone
            if (validStates.contains(PHONE_STATE)) phoneLayout.validatePhone();

            // filedlds is not empty - enable button, else - disable
            boolean enable = !name.isEmpty()
                    && !email.isEmpty()
                    && !password.isEmpty()
                    && !passwordConfirm.isEmpty()
                    && !phoneLayout.isPhoneLengthInvalid();
            // This checks only that fields are non-empty, not that they are valid. For example, an
            // email of "abc" still enables the button, and the format error only appears through
            // submit or through validation after focus loss.
            submitButton.setEnabled(enable);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // if validation was started and then fields was validated
    private final static String NAME_STATE = "name_state";
    /**
     * Together with NAME_STATE, these strings are both the entries stored in validStates and the
     * boolean keys written to the saved-instance bundle.
     */
    private final static String EMAIL_STATE = "email_state";
    private final static String PASSWORD_STATE = "password_state";
    private final static String PASSWORD_CONFIRM_STATE = "password_confirm_state";
    private final static String PHONE_STATE = "phone_state";

    /**
     * Reacts only when a field loses focus. The first time this happens the field's key is added,
     * and the field is validated right away.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                return;
            }

            if (v == nameField) {
                validStates.add(NAME_STATE);
                validateName(nameField.getText().toString());
            } else if (v == emailField) {
                validStates.add(EMAIL_STATE);
                validateEmail(emailField.getText().toString());
            } else if (v == passwordField) {
                validStates.add(PASSWORD_STATE);
                // Leaving the password field first shows nothing, because PASSWORD_CONFIRM_STATE
                // is still missing. The pair is first compared when the second of the two fields
                // is left.
                if (validStates.contains(PASSWORD_STATE) && validStates.contains(PASSWORD_CONFIRM_STATE)) validatePasswords(passwordField.getText().toString(), passwordConfirmField.getText().toString());
            } else if (v == passwordConfirmField) {
                validStates.add(PASSWORD_CONFIRM_STATE);
                if (validStates.contains(PASSWORD_STATE) && validStates.contains(PASSWORD_CONFIRM_STATE)) validatePasswords(passwordField.getText().toString(), passwordConfirmField.getText().toString());
            } else if (phoneLayout.isPhoneEditView(v)) {
                validStates.add(PHONE_STATE);
                phoneLayout.validatePhone();
            }
        }
    };

    /**
     * Returns false only for an empty string. The watcher and the submit handler pass trimmed
     * text, so on those paths a name made only of spaces fails.
     */
    public final boolean validateName(String name) {
        if (name.isEmpty()) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.toast_name_not_valid));
            nameField.getBackground().clearColorFilter();
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
            nameLayout.setError("");
            return true;
        }
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and the whole string must match. An empty string
     * therefore fails and shows the error as well.
     */
    public final boolean validateEmail(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.toast_email_not_valid));
            emailField.getBackground().clearColorFilter();
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
            emailLayout.setError("");
            return true;
        }
    }

    /**
     * Runs its checks in order: the two passwords must match, the password must be at least 6
     * characters, and it must be at most 64. It returns at the first failure, so later checks are
     * skipped. For example, "abc"/"abc" passes the match check but fails on length 3 < 6.
     * "abcdef"/"abcdeg" puts the mismatch error on both layouts.
     */
    public final boolean validatePasswords(String password, String passwordConfirm) {
        // passwords not matches?
        if (!password.equals(passwordConfirm)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_passwords_not_matches));
            passwordConfirmLayout.setErrorEnabled(true);
            passwordConfirmLayout.setError(getString(R.string.toast_passwords_not_matches));
            passwordField.getBackground().clearColorFilter();
            passwordConfirmField.getBackground().clearColorFilter();
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            passwordConfirmLayout.setErrorEnabled(false);
            passwordLayout.setError("");
        }

        // too short password?
        if (password.length() < 6) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_too_short_password));
            passwordField.getBackground().clearColorFilter();
            passwordConfirmField.getBackground().clearColorFilter();
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError("");
        }

        // too long password?
        if (password.length() > 64) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.toast_too_long_password));
            passwordField.getBackground().clearColorFilter();
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError("");
        }

        return true;
    }

    /**
     * Each key is stored as a boolean and read back in onCreateView. For example, if only the
     * email field was ever left, only EMAIL_STATE is true, and after recreation typing checks the
     * email field alone.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save what states was set
        outState.putBoolean(NAME_STATE, validStates.contains(NAME_STATE));
        outState.putBoolean(EMAIL_STATE, validStates.contains(EMAIL_STATE));
        outState.putBoolean(PASSWORD_STATE, validStates.contains(PASSWORD_STATE));
        outState.putBoolean(PASSWORD_CONFIRM_STATE, validStates.contains(PASSWORD_CONFIRM_STATE));
        outState.putBoolean(PHONE_STATE, validStates.contains(PHONE_STATE));

        super.onSaveInstanceState(outState);
    }

    /**
     * The fragment is added to AppState's listeners before the host type is checked. If the host
     * does not implement RegistrationListener, a RuntimeException is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // attach listener
        AppState.getInstance().listeners.add(this);

        if (!(context instanceof RegistrationFragment.RegistrationListener)) {
            throw new RuntimeException(context + " must implement OnRegistrationFragmentListener");
        }

        listener = (RegistrationFragment.RegistrationListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach runs before this method, so listener is already set when getCountries is called
        // below.
        View root = inflater.inflate(R.layout.fragment_registration, container, false);

        nameField = (EditText) root.findViewById(R.id.register_name);
        emailField = (EditText) root.findViewById(R.id.register_email);
        passwordField = (EditText) root.findViewById(R.id.register_password);
        passwordConfirmField = (EditText) root.findViewById(R.id.register_password_confirm);
        phoneLayout = (PhoneLayout) root.findViewById(R.id.register_phone_layout);
        acceptSwitch = (SwitchCompat) root.findViewById(R.id.register_accept_switch);
        submitButton = (Button) root.findViewById(R.id.register_submit);
        licenseInfoText = (TextView) root.findViewById(R.id.register_license_info);
        loginLinkText = (TextView) root.findViewById(R.id.register_already_registered);
        nameLayout = (TextInputLayout) root.findViewById(R.id.register_name_til);
        emailLayout = (TextInputLayout) root.findViewById(R.id.register_email_til);
        passwordLayout = (TextInputLayout) root.findViewById(R.id.register_password_til);
        passwordConfirmLayout = (TextInputLayout) root.findViewById(R.id.register_password_confirm_til);

        // Turns off the character counters on the email and both password layouts.
        emailLayout.setCounterEnabled(false);
        passwordLayout.setCounterEnabled(false);
        passwordConfirmLayout.setCounterEnabled(false);

        // fill phoneLayout spinner
        phoneLayout.setPhoneCodes(listener.getCountries());

        submitButton.setOnClickListener(submitClickListener);
        nameField.addTextChangedListener(textWatcher);
        nameField.setOnFocusChangeListener(focusListener);
        emailField.addTextChangedListener(textWatcher);
        emailField.setOnFocusChangeListener(focusListener);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setOnFocusChangeListener(focusListener);
        passwordConfirmField.addTextChangedListener(textWatcher);
        passwordConfirmField.setOnFocusChangeListener(focusListener);
        phoneLayout.addTextWatcher(textWatcher);
        phoneLayout.setOnFocusChangeListener(focusListener);

        /* Toolbar */
        notifyCallAction(R.string.register_toolbar_title);

         /* Restore state */
        if (savedInstanceState != null) {
            // A missing key reads as false, so any flag not set in the bundle leaves validStates
            // unchanged. Restoring only marks fields; no validation runs here.
            if (savedInstanceState.getBoolean(NAME_STATE, false)) validStates.add(NAME_STATE);
            if (savedInstanceState.getBoolean(EMAIL_STATE)) validStates.add(EMAIL_STATE);
            if (savedInstanceState.getBoolean(PASSWORD_STATE)) validStates.add(PASSWORD_STATE);
            if (savedInstanceState.getBoolean(PASSWORD_CONFIRM_STATE)) validStates.add(PASSWORD_CONFIRM_STATE);
            if (savedInstanceState.getBoolean(PHONE_STATE)) validStates.add(PHONE_STATE);
        }

        return root;
    }

    /**
     * The link spans reach this through getLinkColor. It needs getContext(), which is why the
     * spans check isAdded() before calling it.
     */
    public final int resolveTextColor() {
        return LocaleDates.Brand.hasTag(LocaleDates.Brand.MF) ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.active_text);
    }

    /**
     * Undoes what onAttach did: the fragment stops receiving AppState events, and listener becomes
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // dettach state listener
        AppState.getInstance().listeners.remove(this);

        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // license info
        String licenseAgreement = getString(R.string.license_agreement_text);
        String clickableLicense = getString(R.string.license_agreement_clickable_substring);
        SpannableString spannableLicenseInfo = new SpannableString(licenseAgreement);
        ClickableSpan licenseSpannable = new LicenseLinkSpan(this);
        int licenseSpannableStart = licenseAgreement.indexOf(clickableLicense);
        int licenseSpannableEnd = licenseSpannableStart + clickableLicense.length();
        spannableLicenseInfo.setSpan(licenseSpannable, licenseSpannableStart, licenseSpannableEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenseInfoText.setText(spannableLicenseInfo);
        // LinkMovementMethod sends touches on the TextView to the ClickableSpan's onClick. Without
        // it the link span would not respond to taps.
        licenseInfoText.setMovementMethod(LinkMovementMethod.getInstance());

        // login info
        String loginAgreement = getString(R.string.register_login_text);
        String clickableLogin = getString(R.string.register_login_clickable_substring);
        SpannableString spannableLoginInfo = new SpannableString(loginAgreement);
        ClickableSpan loginSpannable = new LoginLinkSpan(this);
        int loginSpannableStart = loginAgreement.indexOf(clickableLogin);
        int loginSpannableEnd = loginSpannableStart + clickableLogin.length();
        spannableLoginInfo.setSpan(loginSpannable, loginSpannableStart, loginSpannableEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginLinkText.setText(spannableLoginInfo);
        loginLinkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * COUNTRIES reloads the phone codes from AppState. COUNTRY_FLAG reads the "extra_id" string
     * from the bundle and sets the matching flag. All other events are ignored.
     */
    @Override
    public void onStateChanged(AppState.StateEvent eventName, Bundle bundle) {
        switch (eventName) {
            case COUNTRIES:
                // fill spinner with new countries list
                phoneLayout.setPhoneCodes(AppState.getInstance().countries);

                break;
            case COUNTRY_FLAG:
                String countryId = bundle.getString("extra_id");

                phoneLayout.setFlagForCountryById(countryId);

                break;
            default:
                break;
        }
    }

    /**
     * A static helper that lets LicenseLinkSpan and LoginLinkSpan get the link color from the
     * fragment they hold.
     */
    public static int getLinkColor(RegistrationFragment fragment) {
        return fragment.resolveTextColor();
    }

    /**
     * The host context must implement this. getCountries is called in onCreateView and register on
     * submit, while openLicense and openLogin2 are called from the two link spans.
     */
    public interface RegistrationListener {
        List<Country> getCountries();
        void register(String nickname, String email, String password, String phone, String countryId);
        void openLicense();
        void openLogin2();
    }
}
