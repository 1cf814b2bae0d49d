/*
 * Submits a multiple-choice step. On click it turns each answer row of the fragment's list adapter
 * into an indexed pair of option id and choice, then passes the bundle to the host. The status is
 * captured at construction and not re-checked at click time.
 */
package app.survey.fragment.infermedica;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

public class InfermedicaNextListener implements View.OnClickListener {
    public final SurveyInfermedicaMultipleFragment fragment;
    public final SurveyStatus status;

    public InfermedicaNextListener(SurveyInfermedicaMultipleFragment fragment, SurveyStatus status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(View view) {
        Bundle requestParams = new Bundle();

        List<SurveyInfermedicaMultipleFragment.MultipleAnswerAdapter.AnswerItem> items = ((SurveyInfermedicaMultipleFragment.MultipleAnswerAdapter) this.fragment.listView.getAdapter()).answers;
        for(int i = 0; i < items.size(); i++) {
            requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][%d][id]", i), items.get(i).item.id);
            // Checked rows become present and unchecked rows absent, so every row is reported
            // either way.
            requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][%d][choice_id]", i), items.get(i).checked ? "present" : "absent");
        }
        requestParams.putString("answer[question_id]", String.valueOf(this.status.question.id));

        this.fragment.host.submitAnswer(requestParams);
    }
}
