/*
 * Builds the login form and passes each user action to the host activity through LoginListener.
 * The host is captured in onAttach and released in onDetach, so the click listeners expect the
 * fragment to be attached when they fire. In onCreateView the views are looked up first, then
 * listeners and the text watcher are attached. The submit button is enabled only while at least
 * one of the email and password fields has text.
 */
package app.auth.registration;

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
import app.format.LocaleDates.Brand;

import ru.valvator.meltetra.R;

public class LoginFragment  extends BaseCallFragment {

    public static final String TAG = LoginFragment.class.getName();

    public LoginListener listener;

    public EditText emailField;
    public EditText passwordField;
    public Button submitButton;
    public Button restoreButton;
    public TextView unauthorizedLabel;
    public Button registerButton;

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submit is disabled only when both fields are empty, so text in either one enables
            // it; for example, an email with an empty password still enables submit.
            if (emailField.getText().length() == 0 && passwordField.getText().length() == 0) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submit is disabled before signIn so a second tap cannot send the same credentials
            // again; the next edit to either field enables it again through the text watcher.
            submitButton.setEnabled(false);
            listener.signIn(emailField.getText().toString(), passwordField.getText().toString());
        }
    };

    public final View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.openRestorePassword();
        }
    };

    public final View.OnClickListener unauthorizedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.openUnauthorizedHelp();
        }
    };

    public final View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           listener.openRegistration();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context has to implement LoginListener, and any other host fails at attach time
        // with a RuntimeException rather than later on the first click.
        if (!(context instanceof LoginListener)) {
            throw new RuntimeException(context + " must implement OnRestorePasswordFragmentListener");
        }
        listener = (LoginListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = v.findViewById(R.id.login_email);
        passwordField = v.findViewById(R.id.login_password);
        submitButton = v.findViewById(R.id.login_submit);
        restoreButton = v.findViewById(R.id.login_restore);
        registerButton = v.findViewById(R.id.login_register);


        unauthorizedLabel = v.findViewById(R.id.login_unautorized);
        // When this Brand.hasTag check holds the label becomes INVISIBLE, which hides it but keeps
        // its space in the layout.
        if (Brand.hasTag(Brand.TELEDOC)) {
            unauthorizedLabel.setVisibility(View.INVISIBLE);
        }
        notifyCallAction(R.string.login_toolbar_title);


        submitButton.setOnClickListener(submitClickListener);
        restoreButton.setOnClickListener(restoreClickListener);
        registerButton.setOnClickListener(registerClickListener);
        // Where this brand tag is present the label gets no click listener, so tapping it does
        // nothing.
        if (!Brand.hasTag(Brand.ROSTELECOM)) {
            unauthorizedLabel.setOnClickListener(unauthorizedClickListener);
        }


        // The watcher only reacts to later edits, so the button is disabled here to match the
        // empty fields at creation.
        submitButton.setEnabled(false);
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold the activity after detaching.
        listener = null;
    }

    /**
     * Contract the host activity implements to handle sign-in and navigation from this screen.
     */
    public interface LoginListener {

        public void openRestorePassword();

        public void openRegistration();

        public void signIn(String email, String password);

        void openUnauthorizedHelp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is null if the view was never created. The saved flag is true when the field
        // has no transformation method, which means its text is shown in plain form.
        if (passwordField != null) {
            outState.putBoolean("is_password_showing", passwordField.getTransformationMethod() == null);
        }
    }


}
