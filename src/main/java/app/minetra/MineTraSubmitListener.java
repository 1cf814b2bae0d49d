/*
 * Click listener that passes its MineTraActivity to the static MineTraActivity.resubmit on each
 * click.
 */
package app.minetra;

import android.view.View;

import ru.valvator.doctor.ui.minetra.MineTraActivity;

public class MineTraSubmitListener implements View.OnClickListener {
    public final MineTraActivity activity;

    public MineTraSubmitListener(MineTraActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View view) {
        MineTraActivity.resubmit(activity);
    }
}
