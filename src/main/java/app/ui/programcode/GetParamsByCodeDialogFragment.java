/*
 * Dialog that asks for a program code and passes a non-empty entry to its host activity. onAttach
 * requires the host to implement GetParamsByCodeListener and keeps it in listener. onCreateDialog
 * inflates the form and wires the activate button. The click handler either shows an empty-code
 * error or calls the listener and dismisses, and onDetach drops the listener reference.
 */
package app.ui.programcode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import app.util.text.ViewUtils;

import ru.valvator.meltetra.R;

public class GetParamsByCodeDialogFragment extends DialogFragment {

    public EditText codeInput;
    public TextInputLayout inputLayout;
    public Button activateButton;

    public interface GetParamsByCodeListener {
        void onCodeEntered(String code);
    }

    public GetParamsByCodeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is the host; a host without the interface fails here at attach time, so
        // listener is set for as long as the dialog is attached.
        if (!(context instanceof GetParamsByCodeListener)) {
            throw new RuntimeException(ViewUtils.appendContext(context, new StringBuilder(),
                    " must implement GetParamsByCodeDialogListener"));
        }

        listener = (GetParamsByCodeListener) context;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        final View view = inflater.inflate(R.layout.fragment_add_program, null);

        codeInput = (EditText) view.findViewById(R.id.get_params_by_code_edit);
        inputLayout = (TextInputLayout) view.findViewById(R.id.get_params_by_code_til);

        activateButton = (Button) view.findViewById(R.id.get_params_by_code_activate);
        activateButton.setOnClickListener(activateClickListener);

        builder.setView(view);

        return builder.create();

    }

    public final View.OnClickListener activateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only emptiness is checked, so a code made of spaces is passed on unchanged.
            final String code = String.valueOf(codeInput.getText());
            if (!code.isEmpty()) {
                // an empty code shows an error, otherwise the code is handed to the listener
                inputLayout.setErrorEnabled(false);
                inputLayout.setError("");
                // The listener is called before dismiss, while the dialog is still attached and
                // listener is still set.
                listener.onCodeEntered(code);
                GetParamsByCodeDialogFragment.this.dismiss();
            } else {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(getString(R.string.get_params_by_code_error_empty));
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog keeps no reference to the host activity.
        listener = null;
    }
}
