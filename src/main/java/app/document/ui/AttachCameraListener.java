/*
 * Click handler for the camera row of the attach sheet: notifies the dialog's host listener, then
 * dismisses the sheet.
 */
package app.document.ui;

import android.view.View;

public class AttachCameraListener implements View.OnClickListener {

  public final AttachDialogFragment dialog;

  public AttachCameraListener(AttachDialogFragment dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {

    dialog.listener.onCameraSelected();
    dialog.dismiss();
  }
}
