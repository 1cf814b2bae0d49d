/*
 * Asks the user in an alert dialog to confirm deleting a document. The yes button reports the
 * confirmation to the host through DeleteDocumentListener. The host is captured on attach and
 * released on detach.
 */
package app.ui.image;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.valvator.meltetra.R;
import androidx.fragment.app.DialogFragment;

public class DeleteDocumentDialogFragment extends DialogFragment {

    public static final String TAG = DeleteDocumentDialogFragment.class.getName();

    public interface DeleteDocumentListener {
        void onDeleteConfirmed();
    }

    public DeleteDocumentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach, not later when yes is
        // pressed.
        if (context instanceof DeleteDocumentListener) {
            listener = (DeleteDocumentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement DeleteDocumentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.dialog_delete_dcoument_message));
        // The positive button is the only path that reports back; it uses the listener captured at
        // attach.
        builder.setPositiveButton(getString(R.string.dialog_delete_document_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onDeleteConfirmed();
            }
        });
        // The no button's handler is empty, so the dialog just dismisses without telling the host.
        builder.setNegativeButton(getString(R.string.dialog_delete_document_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the dialog from holding the host after detach.
        listener = null;
    }

}
