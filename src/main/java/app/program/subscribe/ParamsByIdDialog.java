/*
 * Subscription form built from the params list of a ProgramParamHolder stored under
 * "extra_params". Submitting adds the "ido" argument as the program id and passes the bundle to
 * the host, which must implement ParamsByIdListener.
 */
package app.program.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParam;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParamHolder;

public class ParamsByIdDialog extends ProgramSubscribeDialog {

    public interface ParamsByIdListener {
        void onParamsByIdReady(Bundle params);
    }

    public static final String TAG = ParamsByIdDialog.class.getName();

    public String programId;

    public ParamsByIdListener listener;

    @Override
    public void submit(Bundle params) {
        params.putString("ido", programId);
        listener.onParamsByIdReady(params);
    }

    @Override
    public List<ProgramParam> getParams() {
        ProgramParamHolder holder = (ProgramParamHolder) getArguments().getParcelable("extra_params");
        // Unlike the by-code form, the list sits one level deeper, inside holder.data.
        return holder.data.params;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ParamsByIdListener)) throw new RuntimeException(context + " must implement GetParamsByCodeDialogListener");
        listener = (ParamsByIdListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read before the base class builds the fields, and used only later by submit.
        programId = getArguments().getString("ido");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the dialog holds no reference to the old host.
        listener = null;
    }
}
