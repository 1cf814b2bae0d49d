/*
 * Stores the hosting fragment for the listener's later use. The class declares nothing beyond that
 * field and its constructor.
 */
package app.consult.ui;

import androidx.fragment.app.Fragment;

import app.ui.adapter.ConciergeAdapter;

/**
 * Concierge listener that carries the fragment hosting the list, so a click can open the service
 * sheet in that fragment's child fragment manager.
 */
public class ConciergeFragmentListener implements ConciergeAdapter.ConciergeListener {

    public final Fragment fragment;

    public ConciergeFragmentListener(Fragment fragment) {
        this.fragment = fragment;
    }
}
