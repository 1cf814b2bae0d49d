/*
 * Asks the user to confirm clearing one request's history and, when the positive button is
 * pressed, passes the request id from the fragment arguments to the host activity, which must
 * implement the nested listener interface. The host reference is taken in onAttach and dropped in
 * onDetach, so the callback is only reachable while the dialog is attached.
 */
package app.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.valvator.meltetra.R;

public class ClearRequestDialog extends DialogFragment {
    public static final String TAG = ClearRequestDialog.class.getName();
    public String requestId;
    public ClearRequestListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ClearRequestListener.
        this.listener = (ClearRequestListener)context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown, or getArguments() returns null and
        // this line throws; if the key is missing, null is later passed to the listener.
        requestId = getArguments().getString("extra_request_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.dialog_clear_request_history));
        builder.setPositiveButton(getString(R.string.dialog_clear_request_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id stored when the dialog was created is used here, so the host
                        // receives exactly the id this dialog was opened for.
                        listener.onClearRequest(requestId);
                    }
                });
        builder.setNegativeButton(getString(R.string.dialog_clear_request_cancel),
                new DialogInterface.OnClickListener() {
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
        this.listener = null;
    }

    public interface ClearRequestListener {
        void onClearRequest(String requestId);
    }
}
