/*
 * Shows a support-contact form. onAttach requires the host to implement OnSupportFragmentListener
 * and registers with AppState's listeners; onDetach hides the keyboard and undoes both.
 * onCreateView binds the fields, hides the contact fields when logged in and wires the call,
 * close, background and submit handlers. Submit checks fields in a fixed order and stops at the
 * first failure; on success it hands the values to the host and disables the button until
 * enableSubmitButton runs. The static helpers find this fragment in support_fragment_container of
 * a given activity.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import androidx.fragment.app.Fragment;

import app.doctor.data.AppState;

import androidx.appcompat.app.AppCompatActivity;
import app.util.AgeFormatter;

import com.google.android.material.textfield.TextInputLayout;

import app.format.LocaleDates;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class SupportFragment extends Fragment implements ScrollableSwipeRefreshLayout.CanScrollCallback, AppState.StateListener {


    public static final String TAG = SupportFragment.class.getName();
    /**
     * Set in onAttach and cleared in onDetach; the call, submit and close handlers dereference it,
     * so they work only while attached.
     */
    public SupportFragment.OnSupportFragmentListener listener;

    public View closeButton;
    public View rootView;
    public View callButtonHolder;
    public TextView callText;
    public TextInputLayout emailLayout;
    public TextInputLayout nameLayout;
    public TextInputLayout subjectLayout;
    public TextInputLayout textLayout;
    public TextInputLayout phoneLayout;
    public EditText emailField;
    public EditText nameField;
    public EditText subjectField;
    public EditText textField;
    public EditText phoneField;
    public ScrollView scrollView;
    public Button submitButton;

    /**
     * A tap on the empty background calls AgeFormatter.hideKeyboard on the host activity, and onDetach calls it the same
     * way.
     */
    public final View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AgeFormatter.hideKeyboard(getActivity());
        }
    };

    public final View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Placing the call is left entirely to the host activity.
            listener.onCallClicked();
        }
    };

    public final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String email = String.valueOf(emailField.getText());
            String name = String.valueOf(nameField.getText());
            String subject = String.valueOf(subjectField.getText());
            String text = String.valueOf(textField.getText());
            String phone = String.valueOf(phoneField.getText());

            // When logged in, the email, name and phone checks are skipped, matching
            // updateFieldVisibility hiding those fields; subject and text are always checked.
            boolean isLogged = AppState.getInstance().logged;

            // Checks run email, name, phone, subject, text. Only the first failure is shown,
            // fields before it have their errors cleared, and fields after it keep whatever error
            // state they had.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() && !isLogged) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.toast_email_not_valid));
                emailField.getBackground().clearColorFilter();
                return;
            } else {
                emailLayout.setErrorEnabled(false);
                emailLayout.setError("");
            }

            if (name.isEmpty() && !isLogged) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(R.string.toast_name_is_empty));
                nameField.getBackground().clearColorFilter();
                return;
            } else {
                nameLayout.setErrorEnabled(false);
                nameLayout.setError("");
            }

            // Only the raw length is checked, 11 to 13 characters inclusive: a 10-character entry
            // fails, and 11, 12 or 13 characters pass.
            if ((phone.length() < 11 || phone.length() > 13) && !isLogged) {
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(getContext().getString(R.string.wrong_phone_length));
                phoneField.getBackground().clearColorFilter();
                return;
            } else {
                phoneLayout.setErrorEnabled(false);
                phoneLayout.setError("");
            }

            if (subject.isEmpty()) {
                subjectLayout.setErrorEnabled(true);
                subjectLayout.setError(getString(R.string.toast_subject_is_empty));
                subjectField.getBackground().clearColorFilter();
                return;
            } else {
                subjectLayout.setErrorEnabled(false);
                subjectLayout.setError("");
            }

            if (text.isEmpty()) {
                textLayout.setErrorEnabled(true);
                textLayout.setError(getString(R.string.toast_text_is_empty));
                textField.getBackground().clearColorFilter();
                return;
            } else {
                textLayout.setErrorEnabled(false);
                textLayout.setError("");
            }

            // The button is disabled once the values are handed off, so repeated taps do not send
            // again; enableSubmitButton turns it back on.
            listener.onSubmitRequested(email, name, subject, text, phone);
            submitButton.setEnabled(false);
        }
    };

    public SupportFragment() {
        // Required empty public constructor
    }

    public interface OnSupportFragmentListener {

        void onCallClicked();
        void onSubmitRequested(String email, String name, String subject, String text, String phone);
        void onCloseRequested();
    }

    /**
     * Does nothing unless the container holds a SupportFragment whose submit button has been
     * bound.
     */
    public static void enableSubmitButton(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.support_fragment_container);
        if (fragment instanceof SupportFragment) {
            if (((SupportFragment) fragment).submitButton != null) {
                ((SupportFragment) fragment).submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Clears subject, text, email and name; the phone field is left as is. The fragment's views
     * must already exist.
     */
    public static void clearFields(AppCompatActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.support_fragment_container);
        if (fragment instanceof SupportFragment) {
            ((SupportFragment) fragment).subjectField.setText("");
            ((SupportFragment) fragment).textField.setText("");
            ((SupportFragment) fragment).emailField.setText("");
            ((SupportFragment) fragment).nameField.setText("");
        }
    }

    @Override
    public boolean canScroll() {
        // True only when scrolled away from the top; before the view exists scrollView is null and
        // the result is false.
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface fails attachment with a RuntimeException.
        if (context instanceof OnSupportFragmentListener) {
            listener = (OnSupportFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSupportFragmentListener");
        }
        // Registration lets onStateChanged receive LOGGED events; onDetach removes it.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        rootView = view.findViewById(R.id.support_fragment_root);
        callButtonHolder = view.findViewById(R.id.support_call_button_holder);
        callText = view.findViewById(R.id.support_call_text);
        emailField = view.findViewById(R.id.support_email);
        nameField = view.findViewById(R.id.support_name);
        subjectField = view.findViewById(R.id.support_subject);
        textField = view.findViewById(R.id.support_text);
        emailLayout = view.findViewById(R.id.support_email_til);
        nameLayout = view.findViewById(R.id.support_name_til);
        subjectLayout = view.findViewById(R.id.support_subject_til);
        textLayout = view.findViewById(R.id.support_text_til);
        phoneLayout = view.findViewById(R.id.support_phone_til);
        phoneField = view.findViewById(R.id.support_phone);
        scrollView = view.findViewById(R.id.support_scroll);

        // Must follow the lookups above, since it sets visibility on the email, name and phone
        // layouts.
        updateFieldVisibility();

        submitButton = view.findViewById(R.id.support_submit);

        callButtonHolder.setOnClickListener(callClickListener);
        closeButton = view.findViewById(R.id.support_fragment_close);
        closeButton.setOnClickListener(new SupportFragmentCloseListener(this));

        // The MF and IMEDICUS brands hide the call button entirely.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            callButtonHolder.setVisibility(View.GONE);

        }
        rootView.setOnClickListener(backgroundClickListener);

        // Called on callText with 0x7fffffff, the largest int value: every scroll indicator.
        ViewCompat.setScrollIndicators(callText, 0x7fffffff);
        submitButton.setOnClickListener(submitClickListener);

        // An "extra_theme" argument prefills the subject field.
        if(getArguments() != null && getArguments().containsKey("extra_theme")) {
            String theme = getArguments().getString("extra_theme");
            subjectField.setText(theme);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard through the host activity, the same call the background tap makes.
        AgeFormatter.hideKeyboard(getActivity());
        listener = null;
        AppState.getInstance().listeners.remove(this);
    }

    /**
     * Visibility follows AppState.logged: logged in hides email, name and phone, and logged out
     * shows them.
     */
    public final void updateFieldVisibility() {
        boolean isLogged = AppState.getInstance().logged;
        if(isLogged) {
            emailLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extraStuff) {
        // Only LOGGED is handled; it reapplies the visibility from the current logged flag.
        if (event == AppState.StateEvent.LOGGED) {
            updateFieldVisibility();
        }
    }
}
