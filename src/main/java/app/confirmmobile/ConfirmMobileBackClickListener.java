package app.confirmmobile;

import android.view.View;

import androidx.annotation.NonNull;

import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;

public class ConfirmMobileBackClickListener implements View.OnClickListener {

    @NonNull
    public final ConfirmMobileActivity activity;

    public ConfirmMobileBackClickListener(@NonNull ConfirmMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If the back stack of getSupportFragmentManager() is not empty, it pops one entry; otherwise the activity
        // closes.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
