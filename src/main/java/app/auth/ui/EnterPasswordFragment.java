/*
 * Password login screen for a phone number chosen on an earlier step. The phone and country id
 * come from the fragment arguments. The phone is shown formatted with the matching country's mask.
 * The login button is enabled only while the password field is non-empty. A tap locks the field
 * and button and sends the phone and password through ApiRequests.passwordLogin. SMS-code and
 * support taps go to the AuthCallbacks host that is attached in onAttach and released in onDetach.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.call.BaseCallFragment;
import app.data.ApiRequests;
import app.doctor.data.AppState;

import app.util.AgeFormatter;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

public class EnterPasswordFragment extends BaseCallFragment implements SmsButtonVisibility {
    public static final String TAG = EnterPasswordFragment.class.getName();
    public Button loginPasswordButton;
    public Button smsCodeButton;
    public TextView supportHintView;
    public ApiRequests authRepository;
    public EditText passwordField;
    public String phone;
    public String countryId;
    /**
     * Set only when the hosting context implements AuthCallbacks and cleared in onDetach, so every
     * use checks it for null first.
     */
    public AuthCallbacks listener;
    public TextView phoneHintView;

    /**
     * One listener serves three views and tells them apart by identity against the fields assigned
     * in onCreateView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == loginPasswordButton) {
                // Field and button are disabled before the request, so a second tap cannot send
                // the same credentials again while it is in flight.
                passwordField.setEnabled(false);
                loginPasswordButton.setEnabled(false);

                String phoneNumber = phone;
                String password = passwordField.getText().toString();
                // Only the phone and the password are sent; the country id is not part of this
                // request.
                authRepository.passwordLogin(phoneNumber, password);

            } else if (v == smsCodeButton) {
                if (null != listener) {
                    listener.onSmsCodeRequested();
                }
            } else if (v == supportHintView) {
                if (null != listener) {
                    listener.onSupportRequested();
                }
            }

        }
    };
    public TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing "a" enables the button, and deleting it back to length 0 disables it
            // again.
            loginPasswordButton.setEnabled(s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setSmsButtonHidden(boolean isHidden) {
        if (isHidden) {
            smsCodeButton.setVisibility(View.GONE);
        } else {
            smsCodeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AuthCallbacks) {
            listener = (AuthCallbacks) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_password,
                container, false);

        Bundle bundle = getArguments();
        // Without arguments, phone and countryId stay null, and the mask lookup below then matches
        // no country.
        if (null != bundle) {
            phone = bundle.getString("phone");
            countryId = bundle.getString("country_id");
        }

        // A new ApiRequests is built for each created view, bound to the context available at that
        // moment.
        authRepository = new ApiRequests(getContext());

        loginPasswordButton = view.findViewById(R.id.login_password_button);
        loginPasswordButton.setOnClickListener(clickListener);

        smsCodeButton = view.findViewById(R.id.login_sms_code_button);
        smsCodeButton.setOnClickListener(clickListener);

        supportHintView = view.findViewById(R.id.support_hint_text);
        supportHintView.setOnClickListener(clickListener);

        passwordField = view.findViewById(R.id.password_text);
        // Removing before adding keeps the watcher registered at most once on the field.
        passwordField.removeTextChangedListener(passwordWatcher);
        passwordField.addTextChangedListener(passwordWatcher);

        // Takes the mask of the first country whose id equals countryId. If the list is not loaded
        // yet or nothing matches, the initial empty mask is passed on unchanged.
        List<Country> countries = AppState.getInstance().countries;
        String countryMask = "";
        if (null != countries) {
            for (Country country : countries) {
                if (country.id.equals(countryId)) {
                    countryMask = country.mask;
                    break;
                }
            }
        }

        String yourPhoneNumber = getString(R.string.input_sms_code_your_phone_number);
        String formattedPhone = AgeFormatter.applyPhoneMask(phone, countryMask);
        // The resource string is a format with a single placeholder, which receives the masked
        // phone.
        yourPhoneNumber = String.format(yourPhoneNumber, formattedPhone);
        phoneHintView = view.findViewById(R.id.phoneHint);
        phoneHintView.setText(yourPhoneNumber);

        // Hands this screen's title resource to the base class.
        notifyCallAction(R.string.enter_password_title);

        return view;
    }

    @Override
    public void onDetach() {
        // The host is dropped before the base detach, so any click arriving afterwards finds no
        // listener.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
