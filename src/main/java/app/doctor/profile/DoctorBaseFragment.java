/*
 * Base class for the profile tab fragments. On attach it keeps the parent fragment if that parent
 * implements ParentFragmentListener. notifyParent casts that parent to DoctorProfileFragment and
 * calls its refresh.
 */
package app.doctor.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class DoctorBaseFragment extends Fragment implements DoctorProfileFragment.ProfileListener {

    public ParentFragmentListener parentListener;

    public void notifyParent() {
        if (parentListener != null) {
            ((DoctorProfileFragment) parentListener).refresh();
        }
    }

    @Override public void onAttach(Context context){
        super.onAttach(context);
        if(getParentFragment()instanceof ParentFragmentListener){
            this.parentListener = (ParentFragmentListener)getParentFragment();
        }
    }
}
