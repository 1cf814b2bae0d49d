/*
 * Click handler for the delete row of the attach sheet: notifies the dialog's host listener, then
 * dismisses the sheet.
 */
package app.document.ui;

import android.view.View;

public class AttachDeleteListener implements View.OnClickListener {

  public final AttachDialogFragment dialog;

  public AttachDeleteListener(AttachDialogFragment dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {

    dialog.listener.onDeleteSelected();
    dialog.dismiss();
  }
}
