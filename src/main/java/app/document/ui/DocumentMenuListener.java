/*
 * Handles the document toolbar items. Add asks the host for a new document, delete requests
 * removal of each selected document one at a time, and send passes the whole selection at once.
 */
package app.document.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.meltetra.R;

public class DocumentMenuListener implements Toolbar.OnMenuItemClickListener {

  public final DocumentListFragment fragment;

  public DocumentMenuListener(DocumentListFragment fragment) {

    this.fragment = fragment;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.menu_action_document_add: {

        fragment.listener.onAddRequested();
        return true;
      }

      case R.id.menu_action_document_delete: {

        DocumentListFragment.DocumentAdapter adapter = DocumentListFragment.adapterOf( fragment );
        for ( Document current : adapter.selectedDocuments ) {

          fragment.listener.onDeleteRequested( current );
        }
        break;
      }

      case R.id.menu_action_document_send: {

        fragment.listener.onSendRequested( fragment.getAdapter().selectedDocuments );
        break;
      }
    }

    // Delete and send fall through to false, reporting the click as unhandled; only add returns
    // true.
    return false;
  }
}
