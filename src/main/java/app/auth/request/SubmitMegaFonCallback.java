/*
 * After a successful submit response, starts two fresh loads, each through a new ApiRequests built
 * on the task's context: first the programs list, then a group list. The response body itself is
 * not read.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.data.ApiRequests;
import app.net.ApiCallback;

public class SubmitMegaFonCallback extends ApiCallback<SimpleResponse> {

    public final SubmitMegaFonTask submitTask;

    public SubmitMegaFonCallback(SubmitMegaFonTask task, Context context,
                                 String actionFilter) {
        super(context, actionFilter);
        this.submitTask = task;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent broadcastIntent) {
        //обновляем список пакетов
        new ApiRequests(submitTask.context).loadProgramsList();
        //обновляем группу мегафона
        new ApiRequests(submitTask.context).loadMegafonGroup();
    }
}
