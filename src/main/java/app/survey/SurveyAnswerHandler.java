/*
 * Sends a survey answer built from the Bundle stored under extra_params, flattened into a string
 * map.
 */
package app.survey;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class SurveyAnswerHandler extends BaseRequest {

    public SurveyAnswerHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        Bundle paramBundle = params.getParcelable("extra_params");
        // Each key is read with getString, so a value that is not a string becomes null in the
        // map. For example, {question: "7"} becomes the field question=7.
        Set<String> keys = paramBundle.keySet();
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, paramBundle.getString(key));
        }
        service.answerSurvey(map).enqueue(new SurveyAnswerCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.survey_answer"));
    }
}
