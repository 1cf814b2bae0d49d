/*
 * Stores a fetched program list in AppState and starts a logo download for every program that has
 * no image yet; each download later fills in images through ProgramImageCallback.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramHolder;

public class ProgramsCallback extends ApiCallback<ProgramHolder> {

    /**
     * Copied into the result intent as should_scroll_to_top, echoing the flag the caller sent.
     */
    public final boolean scrollToTop;
    public final ProgramsHandler handler;

    public ProgramsCallback(ProgramsHandler handler, Context context, String requestId, boolean scrollToTop) {
        super(context, requestId);
        this.handler = handler;
        this.scrollToTop = scrollToTop;
    }

    @Override
    public void onSuccessResponse(Response<ProgramHolder> response, Intent intent) {
        intent.putExtra("should_scroll_to_top", scrollToTop);
        AppState.getInstance().setPrograms(response.body().data);
        ApiRequests apiRequests = new ApiRequests(handler.context);
        // Programs whose image is already non-null are skipped, so only missing logos are
        // requested.
        for (Program p : response.body().data) {
            if (p.image == null) {
                apiRequests.getProgramImage(p.logo);
            }
        }
    }
}
