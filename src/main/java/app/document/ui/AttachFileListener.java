/*
 * Click handler for the file row of the attach sheet: notifies the dialog's host listener, then
 * dismisses the sheet.
 */
package app.document.ui;

import android.view.View;

public class AttachFileListener implements View.OnClickListener {

  public final AttachDialogFragment dialog;

  public AttachFileListener(AttachDialogFragment fragment) {

    dialog = fragment;
  }

  @Override
  public void onClick(View v) {

    dialog.listener.onFileSelected();
    dialog.dismiss();
  }
}
