/*
 * Click handler that opens a GetParamsByCodeDialogFragment on the host activity of the given list
 * fragment.
 */
package app.program.subscribe;

import android.view.View;

import app.ui.programcode.GetParamsByCodeDialogFragment;
import ru.valvator.doctor.ui.user.program.programlist.ProgramListFragment;

public class ParamsByCodeClickListener implements View.OnClickListener {

    public final ProgramListFragment fragment;

    public ParamsByCodeClickListener(ProgramListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        GetParamsByCodeDialogFragment dialog = new GetParamsByCodeDialogFragment();
        // The fragment must be attached when clicked, because getActivity() returns null
        // otherwise.
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "GetParamsByCodeDialogFragment");
    }
}
