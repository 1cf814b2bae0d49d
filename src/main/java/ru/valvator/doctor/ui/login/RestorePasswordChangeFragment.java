/*
 * Collects the new password twice for the recovery flow and hands it, together with the code from
 * the arguments, to the host activity through OnRestorePasswordChangeListener. ButterKnife fills
 * the views in onCreateView. One shared watcher sits on both fields and enables submit again after
 * every edit, so the user can retry after a refused attempt.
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

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import app.chat.call.BaseCallFragment;

import ru.valvator.meltetra.R;

/**
 * Last step of password recovery: the new password is typed twice and sent together with the SMS
 * code passed in the arguments under "extra_code". The checks run in the binding class on submit.
 */
public class RestorePasswordChangeFragment extends BaseCallFragment {
    public static final String TAG = RestorePasswordChangeFragment.class.getName();

    public OnRestorePasswordChangeListener listener;

    public TextInputLayout passwordTil;
    public TextInputLayout passwordConfirmTil;
    public EditText passwordEdit;
    public EditText passwordConfirmEdit;
    public Button submit;

    /**
     * Implemented by the host activity; onAttach casts the context to it without a check.
     */
    public interface OnRestorePasswordChangeListener {
        void changePassword(String code, String password, String passwordConfirm);
    }

    /**
     * Submit is disabled after each click; any edit of either field enables it again.
     */
    public TextWatcher passwordWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            submit.setEnabled(true);
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is held from attach until onDetach clears it, so its lifetime matches the
        // host's.
        listener = (OnRestorePasswordChangeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_restore_password_change, container, false);
        // Binding must come before the watchers are added, because it fills passwordEdit,
        // passwordConfirmEdit and submit, and the watcher touches submit on every text change.
        ButterKnife.bind(this, view);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordConfirmEdit.addTextChangedListener(passwordWatcher);
        // Passes this screen's title resource to BaseCallFragment.notifyCallAction.
        notifyCallAction(R.string.restore_password_toolbar_title);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the detached fragment no longer refers to the activity.
        listener = null;
    }
}
