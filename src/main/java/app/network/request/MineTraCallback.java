/*
 * Callback for the consultation rating request sent by MineTraHandler; it passes the context and
 * tag on to ApiCallback.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.AnswerMineTra;

public class MineTraCallback extends ApiCallback<AnswerMineTra> {

    public MineTraCallback(MineTraHandler handler, Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void onSuccessResponse(Response<AnswerMineTra> response, Intent broadcastIntent) {

    }
}
