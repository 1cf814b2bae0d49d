/*
 * Confirmation dialog for removing a subscription by its code word id. It shows the program name
 * from the arguments in the same removal message used by RemoveProgramDialog. On yes it passes the
 * id to the host through RemoveSubscriptionListener; on no it only dismisses.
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

public class RemoveSubscriptionDialog extends DialogFragment {

    public interface RemoveSubscriptionListener {
        void onRemoveSubscription(String codeWordId);
    }

    public static final String TAG = RemoveSubscriptionDialog.class.getName();

    public RemoveSubscriptionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host without RemoveSubscriptionListener makes attach throw
        // ClassCastException.
        listener = (RemoveSubscriptionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept as a local rather than a field; the anonymous click listener can capture it because
        // it is effectively final.
        String codewordId = getArguments().getString("extra_codeword_id");
        String programName = getArguments().getString("extra_name");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.dialog_remove_program) + " \"" + programName + "\" ?");
        builder.setPositiveButton(getString(R.string.dialog_remove_subscription_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRemoveSubscription(codewordId);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_remove_subscription_no), new DialogInterface.OnClickListener() {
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
        // Cleared on detach so the dialog keeps no reference to the host.
        listener = null;
    }
}
