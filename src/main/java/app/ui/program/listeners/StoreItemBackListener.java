package app.ui.program.listeners;

import android.view.View;

import b.w.y;

import ru.valvator.doctor.ui.user.program.programstore.ProgramStoreItemActivity;

public class StoreItemBackListener implements View.OnClickListener {

    public final ProgramStoreItemActivity activity;

    public StoreItemBackListener(ProgramStoreItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs y.b before deciding, then pops one W0() entry or finishes the activity when none
        // remain.
        y.b(this.activity);
        if (this.activity.W0().b() != 0) {
            activity.W0().d();
        }
        else {
            activity.finish();
        }
    }
}
