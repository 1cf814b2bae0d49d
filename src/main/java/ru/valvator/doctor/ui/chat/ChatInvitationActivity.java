/*
 * Shows a yes/no dialog that invites the user into a consultation chat, and on yes opens
 * ChatActivity for the request and doctor named in the launching intent. launchInvitation stores
 * the message, the two ids and the button labels as extras. onYesClicked reads the ids back from
 * getIntent(), so both sides must use the same extra keys.
 */
package ru.valvator.doctor.ui.chat;

import android.content.Context;
import android.content.Intent;

import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.call.DialogActivity;

import ru.valvator.meltetra.R;

public class ChatInvitationActivity extends DialogActivity
{
    public static void launchInvitation(Context parent, String message, String requestId, String doctorId)
    {
        // Invitations are dropped silently while no app activity is in the foreground.
        if (!BaseActivity.isInForeground())
            return;

        // requestId must be non-null because equals is called on it. The dialog is skipped only
        // when the invitation is for the current consultation and ChatActivity is already visible.
        if (!requestId.equals(AppState.getInstance().consultState.requestId) || !ChatActivity.visible)
        {
            Intent startIntent = new Intent(parent, ChatInvitationActivity.class);
            startIntent.putExtra("extra_message", message);
            startIntent.putExtra("extra_request_id", requestId);
            startIntent.putExtra("extra_doctor_id", doctorId);
            startIntent.putExtra("extra_yes_message", parent.getString(R.string.dialog_chat_invite_open));
            startIntent.putExtra("extra_no_message", parent.getString(R.string.dialog_chat_invite_close));
            // Android requires this flag when parent is not an Activity context.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parent.startActivity(startIntent);
        }
    }

    @Override
    public void onNoClicked()
    {
        finish();
    }

    @Override
    public void onYesClicked()
    {
        Intent intent = getIntent();
        String requestId = intent.getStringExtra("extra_request_id");
        String doctorId = intent.getStringExtra("extra_doctor_id");
        Intent startIntent = new Intent(this, ChatActivity.class);
        startIntent.putExtra("extra_request_id", requestId);
        startIntent.putExtra("extra_doctor_id", doctorId);
        startActivity(startIntent);
        // Closing the dialog keeps it from reappearing when the user presses back from the chat.
        finish();
    }
}
