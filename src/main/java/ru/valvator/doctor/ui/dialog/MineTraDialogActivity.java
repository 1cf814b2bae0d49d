package ru.valvator.doctor.ui.dialog;

import android.content.Context;
import android.content.Intent;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.DialogActivity;

import ru.valvator.meltetra.R;

/**
 * Asks the user to rate the consultation. Both buttons send a survey answer for the consultation
 * rated in MineTraActivity (its request id is kept as the title of consultRequestState) and then
 * close the dialog.
 */
public class MineTraDialogActivity extends DialogActivity {
    public ApiRequests presenter = new ApiRequests(this);

    public static void start(Context context) {
        String message = context.getString(R.string.rate_consultation_dialog_message);
        String yesMessage = context.getString(R.string.rate_consultation_dialog_yes);
        String noMessage = context.getString(R.string.rate_consultation_dialog_no);

        Intent intent = new Intent(context, MineTraDialogActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_yes_message", yesMessage);
        intent.putExtra("extra_no_message", noMessage);

        context.startActivity(intent);
    }

    @Override
    public void onYesClicked() {
        // The consultation id is read from AppState when the button is pressed, not passed in with
        // the intent.
        String consultaionId = AppState.getInstance().views.consultRequestState.title;
        // Yes sends 1 and no sends 0, with the same "NO" argument in both.
        presenter.sendSurveyAnswer(consultaionId, "NO", 1);
        finish();
    }

    @Override
    public void onNoClicked() {
        String consultationId = AppState.getInstance().views.consultRequestState.title;
        presenter.sendSurveyAnswer(consultationId, "NO", 0);
        finish();
    }
}
