/*
 * Click handler for the gallery row of the attach sheet: notifies the dialog's host listener, then
 * dismisses the sheet.
 */
package app.document.ui;

import android.view.View;

public class AttachGalleryListener implements View.OnClickListener {

  public final AttachDialogFragment dialog;

  public AttachGalleryListener(AttachDialogFragment dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {

    dialog.listener.onGallerySelected();
    dialog.dismiss();
  }
}
