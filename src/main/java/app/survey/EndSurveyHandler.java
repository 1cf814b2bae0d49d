/*
 * Ends the survey for the request id under "request_id" by calling endAnket, giving
 * EndSurveyCallback a null action.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class EndSurveyHandler extends BaseRequest {

    public EndSurveyHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String requestId = params.getString("request_id");
        service.endAnket(requestId).enqueue(new EndSurveyCallback(this, context, null));
    }
}
