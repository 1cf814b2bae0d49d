/*
 * Sends the postpone request from the enrollment fragment, but only once the license switch is
 * checked. If the switch is not checked, it shows a short toast and sends nothing.
 */
package app.ui.postpone.click;

import android.view.View;
import android.widget.Toast;

import ru.valvator.doctor.ui.postpone.PostponeEnrollFragment;
import ru.valvator.meltetra.R;

/**
 * OnClickListener для кнопки запроса переноса в {@link PostponeEnrollFragment}
 */

public class PostponeRequestListener implements View.OnClickListener {

    public final PostponeEnrollFragment fragment;

    public PostponeRequestListener(PostponeEnrollFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.mAcceptSwitch.isChecked()) {
            Toast.makeText(fragment.getContext(), R.string.toast_must_accept_license, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled before the request so repeated taps cannot send it twice. This
        // class never enables it again.
        fragment.mRequestButton.setEnabled(false);
        // Both ids come from the fragment's arguments, under extra_schedule_id and
        // extra_request_id.
        fragment.listener.postpone(fragment.getArguments().getString("extra_schedule_id"), fragment.getArguments().getString("extra_request_id"));
    }
}
