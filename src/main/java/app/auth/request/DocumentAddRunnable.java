/*
 * Inserts one document at the front of the shared AppState documents list when run, then notifies
 * DOCUMENTS observers so views see the new entry first.
 */
package app.auth.request;

import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.user.Document;

public class DocumentAddRunnable implements Runnable {

    public final Document document;

    public DocumentAddRunnable(UploadAttachmentTask uploadAttachmentTask, Document document) {
        this.document = document;
    }

    @Override
    public void run() {
        AppState appState = AppState.getInstance();
        appState.documents.add(0, this.document);
        appState.notifyObservers(AppState.StateEvent.DOCUMENTS, null);
    }
}
