/*
 * Loads a page of documents using the start and limit strings from the bundle. The extra_mode
 * value is passed through to DocumentsCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class GetDocumentsAction extends BaseRequest {

    public GetDocumentsAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        final String mode = bundle.getString("extra_mode");
        final String start = bundle.getString("start");
        final String limit = bundle.getString("limit");
        // Mode is not sent to the server. It travels only inside the callback, which receives it
        // alongside the page.
        service.getDocuments(start, limit).enqueue(new DocumentsCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_documents", mode));
    }
}
