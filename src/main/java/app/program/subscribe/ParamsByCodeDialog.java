/*
 * Subscription form whose field definitions come from a ProgramByCodeParamHolder stored in the
 * arguments under "extra_params". On a valid submit it adds the "code" argument as "cw" and hands
 * the bundle to the host, which must implement ParamsByCodeListener.
 */
package app.program.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramByCodeParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParam;

public class ParamsByCodeDialog extends ProgramSubscribeDialog {

    public interface ParamsByCodeListener {
        void onParamsReady(Bundle params);
    }

    public static final String TAG = ParamsByCodeDialog.class.getName();

    public String code;

    public ParamsByCodeListener listener;

    @Override
    public void submit(Bundle params) {
        // The base class passes only field values, so the code word is added here for the host to
        // receive along with them.
        params.putString("cw", code);
        listener.onParamsReady(params);
    }

    @Override
    public List<ProgramParam> getParams() {
        ProgramByCodeParamHolder holder = getArguments().getParcelable("extra_params");
        return holder.data;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, rather than on submit, if the host does not implement the
        // listener.
        if (!(context instanceof ParamsByCodeListener)) throw new RuntimeException(context + " must implement GetParamsByCodeDialogListener");
        listener = (ParamsByCodeListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        code = getArguments().getString("code");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
