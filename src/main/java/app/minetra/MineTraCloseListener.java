/*
 * Click listener holding a MineTraActivity that finishes that activity each time its view is
 * clicked.
 */
package app.minetra;

import android.view.View;

import ru.valvator.doctor.ui.minetra.MineTraActivity;

public class MineTraCloseListener implements View.OnClickListener {
    public final MineTraActivity activity;

    public MineTraCloseListener(MineTraActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
