/*
 * Confirmation dialog for cancelling one request. showDialog stores the request id in the fragment
 * arguments, and onCreateDialog reads it back and wires the two buttons. The yes button reports
 * the id to the host activity, which onAttach takes as the CancelRequestListener, and then
 * dismisses the dialog.
 */
package app.chat.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ru.valvator.meltetra.R;
import androidx.fragment.app.DialogFragment;

public class CancelRequestDialog extends DialogFragment {

    /**
     * Tag for dialogs
     */
    public static final String TAG = CancelRequestDialog.class.getName();

    public CancelRequestListener listener;

    // area: operation: setup

    public static void showDialog(AppCompatActivity activity, String requestId) {
        Bundle args = new Bundle();
        // Keeping the id in the arguments rather than in a field lets the fragment manager restore
        // it if the dialog is recreated.
        args.putString("request_id", requestId);

        CancelRequestDialog dialog = new CancelRequestDialog();
        dialog.setArguments(args);

        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    // area: life-cycle: onAttach, onCreateDialog, onDetach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement CancelRequestListener; any other host makes this cast throw a
        // ClassCastException.
        listener = (CancelRequestListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final String requestId = args.getString("request_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The layout is inflated without a parent because the AlertDialog supplies the container
        // through setView.
        View root = inflater.inflate(R.layout.fragment_cancel_request, null);

        root.findViewById(R.id.dialog_cancel_request_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.dialog_cancel_request_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told the id first, then the dialog closes; the no button only closes
                // it.
                listener.onCancelRequest(requestId);
                dismiss();
            }
        });

        builder.setView(root);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // area: interface

    public interface CancelRequestListener {

        /**
         * Called when the user confirms cancelling the request.
         */
        void onCancelRequest(String requestId);
    }
}
