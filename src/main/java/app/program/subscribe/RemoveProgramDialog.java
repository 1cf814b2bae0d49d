/*
 * Confirmation dialog for removing a program, whose message quotes the program name from
 * "extra_name". The positive button sends the code word and program id from the arguments to the
 * host through RemoveProgramListener. The negative button only dismisses.
 */
package app.program.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.valvator.meltetra.R;

public class RemoveProgramDialog extends DialogFragment {

    public interface RemoveProgramListener {
        void onRemoveProgram(String codeWord, String programId);
    }

    public static final String TAG = RemoveProgramDialog.class.getName();

    public String codeWord;
    public String programId;
    public String programName;

    public RemoveProgramListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host without RemoveProgramListener makes attach throw
        // ClassCastException.
        listener = (RemoveProgramListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in fields so the button callbacks created below can read them when clicked.
        codeWord = getArguments().getString("extra_cw");
        programId = getArguments().getString("extra_ido");
        programName = getArguments().getString("extra_name");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // The message is the resource text, a space, the name in double quotes, then a space and a
        // question mark.
        builder.setMessage(getString(R.string.dialog_remove_program) + " \"" + programName + "\" ?");
        builder.setPositiveButton(getString(R.string.dialog_remove_program_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRemoveProgram(codeWord, programId);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_request_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the dialog keeps no reference to the old host.
        listener = null;
    }
}
