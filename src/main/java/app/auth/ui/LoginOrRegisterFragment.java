/*
 * Phone-number entry screen that starts login or registration. From onAttach to onDetach it is
 * registered with the AppState singleton, which pushes fresh country codes and flag changes into
 * the phone input. Each edit re-checks the phone length to enable or disable Next. A tap on Next
 * locks the inputs and hands the phone and country id to the LoginOrRegisterListener host. The
 * agreement text gets two clickable spans that report back through the same host.
 */
package app.auth.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import app.chat.call.BaseCallFragment;
import app.doctor.data.AppState;

import app.util.AgeFormatter;

import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

public class LoginOrRegisterFragment extends BaseCallFragment implements AppState.StateListener {
    public static final String TAG = LoginOrRegisterFragment.class.getName();
    public Button nextButton;
    public PhoneLayout phoneLayout;
    public LoginOrRegisterListener listener;
    /**
     * The callback arguments are ignored; validity is read from phoneLayout, so onStart can call
     * this with dummy values just to resync the button.
     */
    public MaskedTextChangedListener.ValueListener phoneChangeListener = new MaskedTextChangedListener.ValueListener() {
        @Override
        public void onTextChanged(
                boolean phoneCodeInvalid,
                String startingPhoneCode,
                String phoneNumber) {

            boolean tooShort = phoneLayout.isPhoneLengthInvalid();
            if (!tooShort) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };
    public TextView agreementView;

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        // The fragment stays registered with AppState between onAttach and onDetach, so events can
        // arrive before the view exists or after it is destroyed; these are dropped.
        if (getView() == null || phoneLayout == null) {
            return;
        }
        switch (event) {
            case COUNTRIES:
                phoneLayout.setPhoneCodes(AppState.getInstance().countries);
                break;
            case COUNTRY_FLAG:
                // COUNTRY_FLAG events are expected to carry the country id under "extra_id" in the
                // data bundle.
                String id = data.getString("extra_id");
                phoneLayout.setFlagForCountryById(id);
                break;
        }
    }

    /**
     * Identity check against nextButton, because only that button uses this listener.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                // The inputs are locked before the host is told, and they stay locked even when no
                // listener is attached; setInputsEnabled is public, so the lock can be undone from
                // outside.
                setInputsEnabled(false);
                if (null != listener) {
                    listener.onNextClicked(phoneLayout.getPhone(),
                            phoneLayout.getCountryId());
                }

            }
        }
    };

    public void setInputsEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        phoneLayout.setEnabled(enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered here rather than in onCreateView, so a recreated view does not add the
        // fragment twice; it is removed again in onDetach.
        AppState.getInstance().listeners.add(this);
        if (context instanceof LoginOrRegisterListener) {
            listener = (LoginOrRegisterListener) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_or_register,
                container, false);

        phoneLayout = view.findViewById(R.id.phone_layout);
        // The list may still be null here; a later COUNTRIES event passes the current list to the
        // layout again.
        phoneLayout.setPhoneCodes(AppState.getInstance().countries);
        phoneLayout.setValueListener(phoneChangeListener);

        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);

        agreementView = view.findViewById(R.id.agreement_text);
        String agreement = getString(R.string.login_or_register_agreement_text);
        SpannableString styledAgreement = new SpannableString(agreement);

        ServiceTermsSpan serviceTermsSpan = new ServiceTermsSpan(this);
        String serviceTerms = getString(
                R.string.login_or_register_agreement_text_clickable_service);
        // If the clickable phrase is not found, indexOf gives -1 and no span is set. Example: a
        // phrase 5 characters long at index 11 is spanned from 11 to 16, with the end exclusive.
        int spanStartIndex = agreement.indexOf(serviceTerms);
        int spanEndIndex = spanStartIndex + serviceTerms.length();
        if (-1 != spanStartIndex) {
            styledAgreement.setSpan(serviceTermsSpan,
                    spanStartIndex,
                    spanEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The same index variables are reused for the second phrase, which gets its own span
        // object.
        serviceTerms = getString(R.string.login_or_register_agreement_text_clickable_data);
        spanStartIndex = agreement.indexOf(serviceTerms);
        spanEndIndex = spanStartIndex + serviceTerms.length();
        DataTermsSpan dataTermsSpan = new DataTermsSpan(this);
        if (-1 != spanStartIndex) {
            styledAgreement.setSpan(dataTermsSpan,
                    spanStartIndex,
                    spanEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreementView.setText(styledAgreement);
        // LinkMovementMethod is needed for taps on ClickableSpan text to reach the spans' onClick.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

        notifyCallAction(R.string.login_or_register_toolbar_title);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the fragment stops the singleton from holding it and calling it after detach.
        AppState.getInstance().listeners.remove(this);
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resyncs Next with whatever phone text is already present, for example after returning to
        // this screen.
        AgeFormatter.showKeyboard(phoneLayout);
        phoneChangeListener.onTextChanged(false, "", "");
    }

    /**
     * Callbacks the host activity implements; onAttach picks it up only if the context implements
     * this interface.
     */
    public interface LoginOrRegisterListener {
        void onServiceTermsClicked();
        void onNextClicked(String phoneNumber, String countryId);
    }

}
