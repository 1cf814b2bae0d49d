/*
 * Launches a one-button informational dialog that carries the message and button label as extras.
 * startIfAllowed launches it only while BaseActivity reports the app in the foreground. The yes
 * button just closes it.
 */
package ru.valvator.doctor.ui.dialog;

import android.content.Context;
import android.content.Intent;

import app.chat.call.BaseActivity;
import app.chat.call.DialogActivity;

public class InfoDialogActivity extends DialogActivity {
    public static void start(Context context, String message, String yesMessage) {
        Intent intent= new Intent(context, InfoDialogActivity.class);

        // NEW_TASK lets callers pass a context that is not an activity, such as the one a
        // broadcast receiver gets.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_yes_message", yesMessage);

        context.startActivity(intent);
    }

    public static void startIfAllowed(Context context, String message, String yesMessage) {
        if (!BaseActivity.isInForeground())
            return;

        InfoDialogActivity.start(context, message, yesMessage);
    }

    @Override
    public void onYesClicked() {
        finish();
    }

    @Override
    public void onNoClicked() {
    }
}
