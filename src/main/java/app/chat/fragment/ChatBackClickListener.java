package app.chat.fragment;

import android.view.View;

import app.doctor.data.AppState;
import app.call.CallController;
import ru.valvator.doctor.ui.chat.ChatActivity;

public class ChatBackClickListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ChatBackClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An active call comes first and back returns to it. Otherwise getSupportFragmentManager().popBackStack() runs when getSupportFragmentManager().getBackStackEntryCount()
        // is non-zero; failing that, the activity finishes.
        CallController controller = AppState.getInstance().consultState.session;
        if (controller != null) {
            ChatActivity.startCall(activity, controller);
        } else if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
