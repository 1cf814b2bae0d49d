/*
 * Closes the survey activity. When the consult survey is still "open" or "init", it also sends a
 * local broadcast with the finish_chat_activity action.
 */
package app.chat.survey.ui;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.doctor.data.AppState;
import ru.valvator.doctor.ui.chat.survey.SurveyActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;

public class EndChatClickListener implements View.OnClickListener {

    public final SurveyActivity activity;

    public EndChatClickListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // finish() only schedules the close, so the status check and the broadcast below still
        // run.
        activity.finish();

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        if(status != null &&
                (status.status.equals("open") ||
                        status.status.equals("init"))) {

            Intent intent = new Intent();
            intent.setAction("ru.valvator.mobidoctor.meltetra.filter.finish_chat_activity");
            // LocalBroadcastManager delivers only to receivers registered in this app process.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
