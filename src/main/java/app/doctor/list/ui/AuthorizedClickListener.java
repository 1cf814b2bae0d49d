package app.doctor.list.ui;

import android.view.View;
import android.view.ViewGroup;

import app.doctor.data.AppState;
import app.util.AgeFormatter;

/**
 * Runs the action only when a user is logged in. Otherwise the container is handed to AgeFormatter.removeReserveView.
 */
public final class AuthorizedClickListener implements View.OnClickListener {

    public final OnActionListener listener;
    public final ViewGroup container;

    public AuthorizedClickListener(final OnActionListener listener, final ViewGroup container) {

        this.listener = listener;
        this.container = container;
    }

    @Override
    public void onClick(final View view) {

        if (AppState.getInstance().logged) {
            listener.onActionClicked();
        } else {
            AgeFormatter.removeReserveView(container);
        }
    }
}
