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
        // An active call comes first and back returns to it. Otherwise W0().d() runs when W0().b()
        // is non-zero; failing that, the activity finishes.
        CallController controller = AppState.getInstance().consultState.callController;
        if (controller != null) {
            ChatActivity.openActiveCall(activity, controller);
        } else if (activity.W0().b() != 0) {
            activity.W0().d();
        } else {
            activity.finish();
        }
    }
}
