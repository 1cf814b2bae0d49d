/*
 * Reads the file id from the request bundle and enqueues the service's deleteDocument call. The
 * response is handled by a ResetKeyCallback, which also receives the file id and reports under the
 * delete_document action filter.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class DeleteDocumentTask extends BaseRequest {

    public DeleteDocumentTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String idfile = data.getString("idfile");

        service.deleteDocument(idfile)
                .enqueue(new ResetKeyCallback(
                        this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.delete_document",
                        idfile));
    }
}
