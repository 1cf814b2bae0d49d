/*
 * Click handler for the document row of the attach sheet: notifies the dialog's host listener,
 * then dismisses the sheet.
 */
package app.document.ui;

import android.view.View;

public class AttachDocumentListener implements View.OnClickListener {

  public final AttachDialogFragment dialog;

  public AttachDocumentListener(AttachDialogFragment fragment) {

    dialog = fragment;
  }

  @Override
  public void onClick(View v) {

    dialog.listener.onDocumentsSelected();
    dialog.dismiss();
  }
}
