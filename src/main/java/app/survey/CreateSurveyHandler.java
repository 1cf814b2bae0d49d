/*
 * Creates a survey for the request id under the "request_id" key. The callback is built with a
 * null action and records nothing in app state.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class CreateSurveyHandler extends BaseRequest {

    public CreateSurveyHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String requestId = params.getString("request_id");
        service.createSurvey(requestId).enqueue(new CreateSurveyCallback(this, context, null));
    }
}
