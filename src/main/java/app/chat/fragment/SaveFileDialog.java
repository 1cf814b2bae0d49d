/*
 * Yes/no dialog asking whether to save a file named in the arguments. The message is a fixed
 * prompt followed by extra_name. The positive button passes extra_id and extra_name to the host's
 * SaveFileListener, and the negative button dismisses. The listener is held from onAttach until
 * onDetach.
 */
package app.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.valvator.meltetra.R;
import androidx.fragment.app.DialogFragment;

public class SaveFileDialog extends DialogFragment {

    /**
     * Tag for dialog
     */
    public static final String TAG = SaveFileDialog.class.getName();

    public SaveFileListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement SaveFileListener, or this cast throws a
        // ClassCastException.
        listener = (SaveFileListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_save_file_message) + getArguments().getString("extra_name"));
        builder.setPositiveButton(getString(R.string.dialog_save_file_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both extras are read from the arguments at click time, so they must be set
                // before the dialog is shown. The id is passed in as the interface's messageId.
                String file_id = getArguments().getString("extra_id");
                String file_name = getArguments().getString("extra_name");
                listener.onSaveFile(file_id, file_name);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_save_file_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach keeps the dialog from holding the activity after it
        // leaves.
        listener = null;
    }

    /**
     * Interface to receive the callback from the dialog.
     */
    public interface SaveFileListener {

        /**
         * To be called when the user agreed to save the file
         */
        void onSaveFile(String messageId, String fileName);
    }
}
