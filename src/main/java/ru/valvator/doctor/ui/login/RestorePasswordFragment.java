/*
 * Shows the first restore step, where the user picks a country and enters a phone number in a
 * PhoneLayout. Submit is enabled only while PhoneLayout reports a valid length. The fragment
 * subscribes to AppState in onAttach and unsubscribes in onDetach, so it can refresh the country
 * codes or flag when AppState publishes changes. The host Activity must implement
 * OnRestorePasswordListener to receive submit and login clicks.
 */
package ru.valvator.doctor.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import app.doctor.data.AppState;
import app.chat.call.BaseCallFragment;

import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

public class RestorePasswordFragment extends BaseCallFragment implements AppState.StateListener {
    public static final String TAG = RestorePasswordFragment.class.getName();

    public OnRestorePasswordListener listener;

    public PhoneLayout phoneLayout;
    public Button submit;

    public Button loginButton;

    /**
     * Runs on every edit, so the submit button tracks the phone length as it is typed.
     */
    public TextWatcher phoneTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (phoneLayout.isPhoneLengthInvalid()) {
                submit.setEnabled(false);
            } else {
                submit.setEnabled(true);
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    public interface OnRestorePasswordListener {
        void onLoginClick();

        void onSubmitPhone(String countryId, String phone);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extras) {
        // The fragment stays registered from onAttach until onDetach, which includes times with no
        // view, so events that arrive before onCreateView or after the view is destroyed are
        // dropped.
        if (getView() == null || phoneLayout == null) {
            return;
        }
        switch (event) {
            case COUNTRIES:
                phoneLayout.setPhoneCodes(AppState.getInstance().countries);
                break;
            case COUNTRY_FLAG:
                // Only COUNTRY_FLAG events are expected to carry a bundle with extra_id, and
                // events other than the two handled here are ignored.
                String id = extras.getString("extra_id");
                phoneLayout.setFlagForCountryById(id);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRestorePasswordListener) {
            listener = (OnRestorePasswordListener) context;
            AppState.getInstance().listeners.add(this);
        } else {
            throw new RuntimeException(context + " must implement OnRestorePasswordFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_restore_password, container, false);
        ButterKnife.bind(this, view);
        notifyCallAction(R.string.restore_password_toolbar_title);
        // Loads whatever countries AppState holds now, since a COUNTRIES event raised before the
        // view existed was dropped by onStateChanged.
        phoneLayout.setPhoneCodes(AppState.getInstance().countries);
        phoneLayout.addTextWatcher(phoneTextWatcher);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
        listener = null;
    }
}
