/*
 * Applies a successful documents page to AppState according to the action the callback was created
 * with: "load_more" appends the returned data and "refresh" replaces the stored list.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.DocumentsHolder;

import app.doctor.data.AppState;
import app.net.ApiCallback;

public class DocumentsCallback extends ApiCallback<DocumentsHolder> {

    public final String action;

    public DocumentsCallback(GetDocumentsAction task, Context context,
                             String actionFilter, String action) {
        super(context, actionFilter);
        this.action = action;
    }

    @Override
    public void onSuccessResponse(Response<DocumentsHolder> response, Intent broadcastIntent) {
        // Any other action string leaves AppState unchanged.
        switch (action) {

            case "load_more":
                AppState.getInstance().addDocuments(response.body().data);
                break;

            case "refresh":
                AppState.getInstance().setDocuments(response.body().data);
                break;

        }
    }
}
