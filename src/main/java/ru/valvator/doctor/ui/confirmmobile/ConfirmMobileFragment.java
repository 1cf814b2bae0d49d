/*
 * Collects the SMS confirmation code and hands each user action to the host through
 * ConfirmMobileListener. onAttach requires the host context to implement that interface, and
 * onDetach clears it, so the click handlers depend on the fragment being attached. onCreateView
 * binds the views and wires the three buttons. The accept handler checks the code and shows an
 * error in the TextInputLayout before anything is sent.
 */
package ru.valvator.doctor.ui.confirmmobile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.meltetra.R;

public class ConfirmMobileFragment extends Fragment {
    public EditText codeInput;
    public Button acceptButton;
    public Button resendSmsButton;
    public Button laterButton;
    public TextInputLayout codeLayout;
    public ConfirmMobileListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any context that does not implement the listener makes attachment fail with a
        // RuntimeException, so the fragment cannot run without such a host.
        if (context instanceof ConfirmMobileListener)
            listener = (ConfirmMobileListener) context;
        else
            throw new RuntimeException(context + " must implement ConfirmMobileFragmentListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_mobile, container, false);
        codeInput = view.findViewById(R.id.confirm_mobile_code);
        acceptButton = view.findViewById(R.id.confirm_mobile_accept);
        resendSmsButton = view.findViewById(R.id.confirm_mobile_resend_sms);
        laterButton = view.findViewById(R.id.confirm_mobile_later);
        codeLayout = view.findViewById(R.id.confirm_mobile_til);

        acceptButton.setOnClickListener(acceptClickListener);
        resendSmsButton.setOnClickListener(resendSmsClickListener);
        laterButton.setOnClickListener(laterClickListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no reference to a detached host; a click arriving after
        // detach would meet a null listener.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removes any color filter on the input's background each time the fragment resumes.
        codeInput.getBackground().clearColorFilter();
    }

    public final View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is not trimmed, so a field holding only spaces counts as non-empty and is
            // submitted.
            final String code = codeInput.getText().toString();

            // Example: an empty field enables the layout's error and shows the empty-code message,
            // and nothing reaches the listener.
            if (code.isEmpty()) {
                codeLayout.setErrorEnabled(true);
                codeLayout.setError(getString(R.string.confirm_mobile_empty_code));
                codeInput.getBackground().clearColorFilter();
            } else {
                // Clears an error left over from an earlier empty submission before the code is
                // forwarded.
                codeLayout.setErrorEnabled(false);
                codeLayout.setError("");
                listener.onCodeSubmitted(code);
            }
        }
    };

    public final View.OnClickListener resendSmsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onResendSmsRequested();
        }
    };

    public final View.OnClickListener laterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onCloseRequested();
        }
    };

    /**
     * The host implements these three callbacks; the fragment itself makes no network calls.
     */
    public interface ConfirmMobileListener {
        void onCloseRequested();

        void onResendSmsRequested();

        void onCodeSubmitted(String code);
    }
}
