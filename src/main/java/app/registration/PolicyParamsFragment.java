/*
 * Builds a form at runtime from the ProgramByCodeParamHolder passed in the extra_params argument,
 * inflating one row per ProgramParam and tagging each EditText with a ParamTag that holds its
 * request key and required flag. On submit, submitParams walks the rows in order, marks empty
 * required fields, and collects every value into a Bundle keyed by param name. Only when all
 * required fields are filled does it lock the inputs, add the holder's programCode under the key
 * cw, and call ApiRequests.attachPolicyByCode. Skip forwards to the host's onSkip.
 */
package app.registration;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.data.ApiRequests;
import app.auth.ui.SmsButtonVisibility;
import app.chat.call.BaseCallFragment;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramByCodeParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParam;
import ru.valvator.meltetra.R;

public class PolicyParamsFragment extends BaseCallFragment implements SmsButtonVisibility {

    public static final String TAG = PolicyParamsFragment.class.getName();

    public RegistrationCallbacks listener;
    public ApiRequests presenter;

    public Button addProgramButton;
    public Button skipButton;
    public ViewGroup paramsContainer;

    public ProgramByCodeParamHolder paramHolder;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addProgramButton) {
                submitParams();
            } else if (view == skipButton) {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        }
    };

    /**
     * Per-field metadata stored as the EditText tag so submitParams can recover the request key
     * and whether the field is required; a required value of 1 means mandatory, and any other
     * value means optional.
     */
    public static class ParamTag {

        public final String paramName;
        public int required;

        public ParamTag(String paramName, int required) {
            this.paramName = paramName;
            this.required = required;
        }
    }

    @Override
    public void setSmsButtonHidden(boolean isHidden) {
        if (isHidden) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds param_text in every row, hidden ones included, so the whole form locks or unlocks
     * together.
     */
    public final void setParamsEnabled(boolean isEnabled) {
        for (int i = 0; i < paramsContainer.getChildCount(); i++) {
            View paramsItem = paramsContainer.getChildAt(i);
            EditText paramText = (EditText) paramsItem.findViewById(R.id.param_text);
            paramText.setEnabled(isEnabled);
        }
    }

    public final void submitParams() {
        boolean allRequiredFilled = true;
        String paramValue;
        ParamTag paramTag;
        Bundle requestParams = new Bundle();
        View errorText;
        EditText editText;
        View paramsItem;

        // The error color is resolved once before the loop and reused for each invalid row.
        int errorColor = getResources().getColor(R.color.input_sms_code_wrong_code);

        final int childCount = paramsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            paramsItem = paramsContainer.getChildAt(i);
            errorText = paramsItem.findViewById(R.id.error_text);
            editText = (EditText) paramsItem.findViewById(R.id.param_text);

            paramTag = (ParamTag) editText.getTag();
            paramValue = editText.getText().toString();

            // Only an empty string counts as missing, so whitespace passes; e.g. for rows a
            // (required 1, empty) and b (required 0, empty), a shows its error and blocks submit
            // while b has any error cleared.
            if (paramValue.isEmpty() && paramTag.required == 1) {
                errorText.setVisibility(View.VISIBLE);
                editText.getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
                allRequiredFilled = false;
            } else {
                errorText.setVisibility(View.INVISIBLE);
                editText.getBackground().clearColorFilter();
            }

            // Every row's value goes into the bundle, including empty optional and hidden fields,
            // and a later row with the same name overwrites an earlier one.
            requestParams.putString(paramTag.paramName, paramValue);
        }

        // All rows are checked before this test, so every invalid field is flagged at once instead
        // of stopping at the first.
        if (allRequiredFilled) {
            addProgramButton.setEnabled(false);
            setParamsEnabled(false);
            // The program code is put last under cw, so it replaces any param that is also named
            // cw.
            requestParams.putString("cw", paramHolder.programCode);
            presenter.attachPolicyByCode(requestParams);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RegistrationCallbacks) {
            listener = (RegistrationCallbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_policy_params, container, false);

        notifyCallAction(R.string.policy_title_add_program);

        presenter = new ApiRequests(getContext());

        addProgramButton = (Button) v.findViewById(R.id.add_program_button);
        addProgramButton.setOnClickListener(clickListener);

        skipButton = (Button) v.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(clickListener);

        paramsContainer = (ViewGroup) v.findViewById(R.id.policy_params);

        // The fragment expects extra_params to be set in its arguments when it is created.
        paramHolder = (ProgramByCodeParamHolder) getArguments().getParcelable("extra_params");
        for (ProgramParam param : paramHolder.data) {
            // Rows are inflated with a null parent, so the row root's own layout params are
            // dropped and addView gives it the container's defaults.
            View paramsItem = getLayoutInflater().inflate(R.layout.policy_params_item, null);
            EditText editText = (EditText) paramsItem.findViewById(R.id.param_text);
            editText.setHint(param.title);
            editText.setSingleLine();
            ParamTag paramTag = new ParamTag(param.name, param.required);
            editText.setTag(paramTag);
            // hidden is a nullable Integer, and only a value of exactly 1 hides the row; a hidden
            // row is still read and submitted like the others.
            if (param.hidden != null && param.hidden == 1) {
                paramsItem.setVisibility(View.GONE);
            } else {
                paramsItem.setVisibility(View.VISIBLE);
            }

            // Appending at the current child count keeps rows in paramHolder.data order, which is
            // also the order submitParams reads them in.
            paramsContainer.addView(paramsItem, paramsContainer.getChildCount());
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
