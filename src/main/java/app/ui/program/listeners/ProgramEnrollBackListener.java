package app.ui.program.listeners;

import android.view.View;

import b.w.y;

import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollActivity;

/**
 * Back handler that runs y.b on the activity first, then pops one W0() entry or finishes when
 * W0().b() reports zero.
 */
public class ProgramEnrollBackListener implements View.OnClickListener {

    public final ProgramEnrollActivity activity;

    public ProgramEnrollBackListener(ProgramEnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        y.b(this.activity);
        if (this.activity.W0().b() != 0) {
            activity.W0().d();
        }
        else {
            activity.finish();
        }
    }
}
