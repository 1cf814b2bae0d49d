/*
 * Shows a confirmation screen that displays the email passed in the fragment's "email" argument,
 * and sends its three buttons to the host: log in, resend the email, or change the email. onAttach
 * requires the host context to implement RestoreSuccessfulListener and stores it, and onDetach
 * sets it back to null, so the button handlers reach the host only while the fragment is attached.
 */
package app.auth.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.chat.call.BaseCallFragment;

import ru.valvator.meltetra.R;

public class RestoreSuccessfulFragment extends BaseCallFragment {

    public static final String TAG = RestoreSuccessfulFragment.class.getName();

    public RestoreSuccessfulListener listener;

    public TextView infoText;

    public Button loginButton;
    public Button resendButton;
    public Button changeEmailButton;

    /**
     * Read from the arguments in onCreateView and passed unchanged to resendEmail. The arguments
     * bundle must therefore be set, with an "email" entry, before the view is created.
     */
    public String email;

    public final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // handle a login
            listener.openLogin();
        }
    };

    public final View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.resendEmail(email);
        }
    };

    public final View.OnClickListener changeEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.changeEmail();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the listener interface, a RuntimeException is thrown and
        // the fragment cannot attach.
        if (!(context instanceof RestoreSuccessfulListener)) {
            throw new RuntimeException(context + " must implement OnSuccessfulRestoreFragmentListener");
        }

        listener = (RestoreSuccessfulListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_restore_successful, container, false);

        email = getArguments().getString("email");

        infoText = (TextView) root.findViewById(R.id.successful_restore_info_text);
        resendButton = (Button) root.findViewById(R.id.successful_restore_resend);
        changeEmailButton = (Button) root.findViewById(R.id.successful_restore_change_email);
        loginButton = (Button) root.findViewById(R.id.successful_restore_login);

        resendButton.setOnClickListener(resendClickListener);
        changeEmailButton.setOnClickListener(changeEmailClickListener);
        loginButton.setOnClickListener(loginClickListener);

        // The info text is the string resource followed by a single space and then the email.
        String info = getString(R.string.successful_restore_info) + " " + email;
        infoText.setText(info);

        /* Toolbar */
        notifyCallAction(R.string.restore_successful_toolbar_title);

        return root;
    }

    public interface RestoreSuccessfulListener {
        void openLogin();
        void resendEmail(String email);
        void changeEmail();
    }
}
