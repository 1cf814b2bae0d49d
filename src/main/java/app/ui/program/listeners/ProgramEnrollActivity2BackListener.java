package app.ui.program.listeners;

import android.view.View;

import ru.valvator.doctor.ui.user.program.programstore.ProgramEnrollActivity_2;

public class ProgramEnrollActivity2BackListener implements View.OnClickListener {

    public final ProgramEnrollActivity_2 activity;

    public ProgramEnrollActivity2BackListener(ProgramEnrollActivity_2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pops one W0() entry while W0().b() is non-zero; only an empty count finishes the
        // activity.
        if (this.activity.W0().b() != 0) {
            this.activity.W0().d();
        }
        else {
            this.activity.finish();
        }
    }
}
