/*
 * Confirmation dialog for changing a subscription, shown as either an upgrade or a downgrade
 * depending on one boolean argument. showUpgradeDialog creates it only if the manager holds no
 * fragment under the class-name tag. onCreateView reads the flag to choose the message and which
 * listener method the OK button calls. The host is used as listener only if it implements
 * UpgradeDialogListener; without one, OK just closes the dialog.
 */
package app.consult.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.valvator.meltetra.R;

public class UpgradeSubscriptionDialog extends DialogFragment {
    public UpgradeDialogListener listener;
    public TextView messageView;
    public Button okButton;
    public Button cancelButton;
    /**
     * False unless the arguments say otherwise; it chooses both the message and whether OK calls
     * onDowngrade or onUpgrade.
     */
    public boolean downgrade = false;

    public interface UpgradeDialogListener {
        public void onUpgrade();

        public void onDowngrade();
    }

    public UpgradeSubscriptionDialog() {
    }

    public static void showUpgradeDialog(FragmentManager manager, boolean downgrade) {
        String tag = UpgradeSubscriptionDialog.class.getName();

        // The tag check stops repeated calls from stacking a second copy while one is already
        // added.
        if ((DialogFragment) manager.findFragmentByTag(tag) == null) {
            Bundle args = new Bundle();
            args.putBoolean("subscription_downgrade", downgrade);

            UpgradeSubscriptionDialog dialog = new UpgradeSubscriptionDialog();

            dialog.setArguments(args);
            dialog.show(manager, tag);
        }
    }

    /**
     * One handler serves both buttons by comparing the clicked view; both paths dismiss, and only
     * OK notifies the listener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == okButton) {
                if (listener != null) {
                    if (downgrade) {
                        listener.onDowngrade();
                    } else {
                        listener.onUpgrade();
                    }
                }

                dismiss();
            } else if (view == cancelButton) {
                dismiss();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unlike a hard cast, a host that does not implement the interface is accepted and leaves
        // listener null.
        if (context instanceof UpgradeDialogListener) {
            this.listener = (UpgradeDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before the dialog gets its content, which is why the title is
        // removed here and not in onCreateView. The transparent window background lets only the
        // inflated layout's own drawing show.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upgrade_subscription, container, false);

        Bundle args = getArguments();

        // get the downgrade state
        if (args != null) {
            // Missing arguments or a missing key leave the dialog in upgrade mode.
            downgrade = args.getBoolean("subscription_downgrade", false);
        }

        // setup click listeners
        okButton = (Button) view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(clickListener);

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(clickListener);

        // setup the subscription message
        messageView = (TextView) view.findViewById(R.id.subscription_message);
        messageView.setText(downgrade ? R.string.upgrade_subscription_message_cancel : R.string.upgrade_subscription_message);

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared before the superclass call, so the null check in the click handler blocks
        // callbacks to the old host.
        this.listener = null;
        super.onDetach();
    }
}
