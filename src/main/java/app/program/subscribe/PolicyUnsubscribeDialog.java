/*
 * Yes/cancel confirmation for unsubscribing from a policy. It reads the program id and policy code
 * from its arguments. The positive button passes both to the host activity through
 * PolicyUnsubscribeListener, and the negative button only dismisses.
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

public class PolicyUnsubscribeDialog extends DialogFragment {

    public interface PolicyUnsubscribeListener {
        void onUnsubscribe(String policyCode, String ido);
    }

    public static final String TAG = PolicyUnsubscribeDialog.class.getName();

    public String policyCode;
    public String programId;

    public PolicyUnsubscribeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that does not implement PolicyUnsubscribeListener makes attach
        // throw ClassCastException.
        listener = (PolicyUnsubscribeListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        programId = getArguments().getString("extra_program_id");
        policyCode = getArguments().getString("extra_policy_code");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.dialog_unsubscribe_policy));
        builder.setPositiveButton(getString(R.string.dialog_unsubscribe_policy_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Arguments go out in the listener's order: policy code first, then the program
                // id, which the listener calls ido.
                listener.onUnsubscribe(policyCode, programId);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_unsubscribe_policy_cancel), new DialogInterface.OnClickListener() {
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
        // Cleared on detach so a detached dialog keeps no reference to the activity.
        listener = null;
    }
}
