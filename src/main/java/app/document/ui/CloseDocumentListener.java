/*
 * Click handler that finishes the given document activity, closing the screen it belongs to.
 */
package app.document.ui;

import android.view.View;

import ru.valvator.doctor.ui.document.DocumentActivity;

public class CloseDocumentListener implements View.OnClickListener {

  public final DocumentActivity activity;

  public CloseDocumentListener( DocumentActivity activity ) {

    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    activity.finish();
  }
}
