/*
 * Call fragments get a PickerListener from the host Context on attach and drop it on detach.
 * notifyCallAction forwards an index only while the fragment is attached to a host that implements
 * it.
 */
package app.chat.call;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseCallFragment extends Fragment {

    public PickerListener mListener;

    public void notifyCallAction(int index) {
        // The call does nothing when the host is not a PickerListener or when the fragment is
        // detached.
        if (mListener != null) {
            mListener.onIndexPicked(index);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerListener) {
            mListener = (PickerListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
