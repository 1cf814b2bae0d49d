/*
 * Handles a tap on the concierge row by opening ServiceInfoSheet with the home-number request in
 * the fragment's child fragment manager.
 */
package app.ui.adapter;

import android.view.View;

import app.consult.ui.ConciergeFragmentListener;
import app.consult.ui.ServiceInfoSheet;

public class ConciergeClickListener implements View.OnClickListener {

    public final ConciergeAdapter adapter;
    public final int position;

    public ConciergeClickListener(ConciergeAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        ConciergeAdapter.ConciergeListener listener = adapter.listener;

        // Does nothing until the adapter's listener is set, because the listener is read at click
        // time.
        if (listener == null) return;

        // The listener must be a ConciergeFragmentListener, whose fragment supplies the
        // FragmentManager.
        ConciergeFragmentListener l = (ConciergeFragmentListener) listener;

        ServiceInfoSheet.show(l.fragment.getChildFragmentManager(), ServiceInfoSheet.REQUEST_HOME_NUMBER);
    }
}
