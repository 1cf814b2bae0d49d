/*
 * Activity callbacks for survey steps: submit an answer bundle, or report that the step cannot be
 * shown.
 */
package app.chat.survey.ui;

import android.os.Bundle;

public interface SurveyHost {

    void submitAnswer(Bundle answer);
    void onSurveyUnavailable();
}
