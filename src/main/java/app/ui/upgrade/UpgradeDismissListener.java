/*
 * Click listener that closes the given upgrade dialog; UpgradeDialogFragment sets it on its action
 * button.
 */
package app.ui.upgrade;

import android.view.View;

public class UpgradeDismissListener implements View.OnClickListener {
    public final UpgradeDialogFragment dialog;

    public UpgradeDismissListener(UpgradeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
