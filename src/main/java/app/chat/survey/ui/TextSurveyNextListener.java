/*
 * Submits the symptom step. On click it re-reads the survey status and, only while an open type-1
 * question is current, sends the chosen symptoms and the search text to the host as form-style
 * keys.
 */
package app.chat.survey.ui;

import android.os.Bundle;
import android.view.View;

import app.doctor.data.AppState;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchResult;

public class TextSurveyNextListener implements View.OnClickListener {
    public final SymptomSearchFragment fragment;

    public TextSurveyNextListener(SymptomSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SurveyStatus status = AppState.getInstance().consultState.survey.status;

        if(status != null && status.status.equals("open") && status.question.type.equals(1)) {
            Bundle requestParams = new Bundle();
            for(int i = 0; i < this.fragment.adapter.items.size(); i++) {
                SurveySymptomSearchResult item = this.fragment.adapter.items.get(i);
                // For chosen ids s1 and s2 this yields answer[data][ids][0]=s1 and
                // answer[data][ids][1]=s2, plus answer[data][names][s1] and
                // answer[data][names][s2] with their labels; a repeated id keeps both ids entries
                // but only one names entry.
                requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][ids][%d]", i), item.id);
                requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][names][%s]", item.id), item.label);
            }
            requestParams.putString("answer[data][text]", this.fragment.searchView.getQuery().toString());
            requestParams.putString("answer[question_id]", String.valueOf(status.question.id));

            this.fragment.host.submitAnswer(requestParams);
        }
    }
}
