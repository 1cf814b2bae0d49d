/*
 * Shows the step where the user enters a restore code, and keeps the submit button enabled only
 * while the typed code has exactly the length given by the restore_password_code_size resource.
 * The host Activity receives the user's actions through OnRestorePasswordCodeListener, which is
 * held only between onAttach and onDetach. The button clicks themselves are wired by
 * RestorePasswordCodeFragment_ViewBinding.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import app.chat.call.BaseCallFragment;

import ru.valvator.meltetra.R;

public class RestorePasswordCodeFragment extends BaseCallFragment {
    public static final String TAG = RestorePasswordCodeFragment.class.getName();

    public OnRestorePasswordCodeListener listener;

    public TextInputLayout codeTil;
    public TextView codeInfo;
    public EditText codeEditText;
    public Button submitButton;
    public Button anotherSmsButton;
    public Button changePhoneButton;

    /**
     * Read in onCreateView, and null until then.
     */
    public Integer codeLength;

    public interface OnRestorePasswordCodeListener {
        void onChangePhoneClick();

        void onSubmitCode(String code);

        void resendSms(String countryId, String phone);
    }

    /**
     * The comparison unboxes codeLength, so this must not run before onCreateView sets it, or it
     * throws NullPointerException. If the resource were 6, five typed characters would keep the
     * button disabled and six would enable it.
     */
    public final void updateSubmitEnabled() {
        if (codeEditText.getText().length() == codeLength) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context must implement the listener interface, or this cast throws
        // ClassCastException.
        listener = (OnRestorePasswordCodeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_restore_password_code, container, false);
        ButterKnife.bind(this, view);
        String phone = getArguments().getString("extra_phone");
        // With a phone of '123', the placeholder receives '+123'.
        String info = String.format(getContext().getString(R.string.restore_code_info), "+" + phone);
        codeInfo.setText(info);
        codeLength = getResources().getInteger(R.integer.restore_password_code_size);
        // Called once before the watcher is added, so the button's initial state already matches
        // the field's current text.
        updateSubmitEnabled();
        codeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSubmitEnabled();
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        notifyCallAction(R.string.restore_password_code_toolbar_title);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
