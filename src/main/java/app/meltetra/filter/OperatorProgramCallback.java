/*
 * Processes the operator program reply. It may flag the status intent as a subscription check,
 * then passes the reply's data to AppState even when that data is null. The program logo is
 * requested only when data is present.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.BeelineProgramHolder;

public class OperatorProgramCallback extends ApiCallback<BeelineProgramHolder> {

    public final GetOperatorProgramAction action;
    public final boolean checkSubscription;
    public final boolean askForSubscription;

    public OperatorProgramCallback(GetOperatorProgramAction action, Context context, String actionStatusKey, boolean checkSubscription, boolean askForSubscription) {
        super(context, actionStatusKey);
        this.action = action;
        this.checkSubscription = checkSubscription;
        this.askForSubscription = askForSubscription;
    }

    @Override
    public void onSuccessResponse(Response<BeelineProgramHolder> response, Intent statusIntent) {

        // Set from the request flag alone, before the body is read.
        if (checkSubscription) statusIntent.putExtra("extra_check_beeline_subscription", true);
        // Null data is passed to setBeelineProgram as-is.
        AppState.getInstance().setBeelineProgram(response.body().data);

        // A new ApiRequests is built from the requesting action's context for each reply.
        ApiRequests requests = new ApiRequests(action.context);
        // The logo is only asked for when the data field is present.
        if (response.body().data != null) requests.getProgramImage(response.body().data.logo);
        if (askForSubscription
                && response.body().data != null
                && response.body().data.codewords.isEmpty()) {
            Context c = action.context;
        }
    }
}
