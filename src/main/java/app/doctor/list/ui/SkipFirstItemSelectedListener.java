/*
 * Drops the first onItemSelected call, such as a Spinner's report of its initial selection, and
 * forwards every later call to onSelected.
 */
package app.doctor.list.ui;

import android.view.View;
import android.widget.AdapterView;

public abstract class SkipFirstItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Never reset, so an instance skips only once.
     */
    public boolean firstSelection = true;

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, int i, final long l) {

        if (firstSelection) {
            firstSelection = false;
            return;
        }

        onSelected(adapterView, view, i, l);
    }

    public abstract void onSelected(final AdapterView<?> adapterView, final View view, int i, final long l);
}
