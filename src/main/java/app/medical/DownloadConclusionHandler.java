/*
 * Starts the download of a conclusion file by id and optional extension. ConclusionFileCallback
 * saves the result using this handler's context.
 */
package app.medical;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class DownloadConclusionHandler extends BaseRequest {
    public DownloadConclusionHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        String conclusionId = extra.getString("id");
        // May be null, in which case the callback names the saved file as a PDF.
        String conclusionFormatExtra = extra.getString("extension");

        Call<ResponseBody> conclusionCall = service.downloadConclusion(conclusionId, conclusionFormatExtra);
        conclusionCall.enqueue(new ConclusionFileCallback(this,conclusionFormatExtra, conclusionId));
    }

}
