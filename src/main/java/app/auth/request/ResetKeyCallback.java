/*
 * After a successful delete call, removes the document with the given key from AppState; this
 * class does nothing on the other outcomes.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ResetKeyCallback extends ApiCallback<SimpleResponse> {
    /**
     * The key passed to deleteDocument on success.
     */
    public final String key;

    public ResetKeyCallback(DeleteDocumentTask deleteDocumentTask, Context context, String filter, String key) {
        super(context, filter);
        this.key = key;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        AppState.getInstance().deleteDocument(this.key);
    }

}
