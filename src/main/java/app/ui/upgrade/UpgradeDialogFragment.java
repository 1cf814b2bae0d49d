/*
 * Shows an upgrade notice as a borderless dialog with a title, a message and one button that
 * closes it. showUpgrade is the entry point: it stores the two strings in the arguments, and
 * onCreateView reads them back by the same keys and fills the two text views.
 */
package app.ui.upgrade;

import android.app.Dialog;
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

import app.util.text.ViewUtils;

import ru.valvator.meltetra.R;

public class UpgradeDialogFragment extends DialogFragment {

    public TextView titleView;
    public TextView messageView;

    public static void showUpgrade(FragmentManager fm, String title, String message) {
        final String TAG = UpgradeDialogFragment.class.getName();
        // Keeps one instance per fragment manager: if a dialog with this tag is already present,
        // the call does nothing.
        final DialogFragment prev = (DialogFragment) fm.findFragmentByTag(TAG);
        if (prev == null) {
            // These keys must match the ones read in onCreateView.
            final Bundle args = ViewUtils.buildBundle("upgrade_title", title,
                    "upgrade_message", message
            );
            final UpgradeDialogFragment newFragment = new UpgradeDialogFragment();
            newFragment.setArguments(args);
            newFragment.show(fm, TAG);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The transparent background and the missing title bar leave the inflated layout as the
        // whole visible dialog.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A window feature must be requested before content is added, which the dialog fragment
        // does later with the view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_upgrade_program, container, false);

        final Bundle args = getArguments();
        final String title;
        final String message;
        // A missing bundle or key shows empty text; getString with a default also returns the
        // default when a null value was stored, so null strings passed to showUpgrade show as
        // empty.
        if (args == null) {
            title = "";
            message = "";
        } else {
            title = args.getString("upgrade_title", "");
            message = args.getString("upgrade_message", "");
        }

        titleView = (TextView) root.findViewById(R.id.text_title);
        titleView.setText(title);

        messageView = (TextView) root.findViewById(R.id.text_message);
        messageView.setText(message);

        Button actionButton = (Button) root.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new UpgradeDismissListener(this));

        return root;

    }
}
