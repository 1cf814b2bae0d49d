/*
 * Base of the subscription forms: subclasses supply the parameter definitions and receive the
 * filled values. onCreateDialog builds one TextInputLayout with an EditText for each parameter. It
 * tags each EditText with its name and required flag and attaches watchers that let one field's
 * text reshape other fields. The submit button validates the visible fields and calls submit with
 * a name-to-value Bundle only when every required one is filled. Values survive recreation through
 * "extra_saved_params".
 */
package app.program.subscribe;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParam;
import ru.valvator.meltetra.R;

public abstract class ProgramSubscribeDialog extends DialogFragment {

    /**
     * Values saved before recreation, keyed by parameter name; null on a first creation.
     */
    public Bundle savedParams;

    /**
     * Holds only TextInputLayout children, one for each parameter in getParams() order, and every
     * loop here casts each child to that type.
     */
    public ViewGroup container;

    public Button submitButton;

    public static void submitFrom(ProgramSubscribeDialog dialog) {
        dialog.collectParams();
    }

    public abstract void submit(Bundle params);
    public abstract List<ProgramParam> getParams();

    /**
     * Hidden fields are skipped, so their names are absent from the submitted bundle. All visible
     * fields are checked, so every empty required field shows an error at once. Values of invalid
     * fields are still collected, but submit is not called.
     */
    public final void collectParams() {
        Bundle params = new Bundle();

        boolean valid = true;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextInputLayout wrapper = (TextInputLayout) container.getChildAt(i);
            if (wrapper.getVisibility() != View.VISIBLE) continue;

            EditText et = wrapper.getEditText();
            if (et == null) continue;
            // The required flag may have been changed by applyDependedParam since the field was
            // built.
            ParamTag tag = (ParamTag) et.getTag();
            String value = et.getText().toString();
            if (value.isEmpty() && tag.required == 1) {
                wrapper.setErrorEnabled(true);
                wrapper.setError(getString(R.string.subscribe_required_field));
                valid = false;
            } else {
                wrapper.setErrorEnabled(false);
                wrapper.setError("");
            }
            params.putString(tag.name, value);
        }

        if (valid) submit(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (savedInstanceState != null) {
            savedParams = savedInstanceState.getBundle("extra_saved_params");
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_program_subscribe, null);

        container = dialogView.findViewById(R.id.program_subscribe_params_holder);

        submitButton = dialogView.findViewById(R.id.program_subscribe_button);

        for (ProgramParam p: getParams()) {
            TextInputLayout til = new TextInputLayout(getContext());
            til.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            EditText et = new EditText(getContext());
            et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            et.setHint(p.title);
            et.setSingleLine(true);
            et.setTag(new ParamTag(p.name, p.required));
            List<ProgramParam.Depended> deps = p.depended;
            if (deps != null && !deps.isEmpty()) {
                for (ProgramParam.Depended d: p.depended) {
                    // Each dependency gets its own watcher, and several watchers on one field all
                    // run on every change, in the order they were added.
                    et.addTextChangedListener(new DependedParamWatcher(ProgramSubscribeDialog.this, d.pattern, d.changes));
                }
            }
            // A hidden value of 1 starts the field as GONE; null or any other value shows it.
            til.setVisibility((p.hidden != null && p.hidden == 1) ? View.GONE : View.VISIBLE);
            til.addView(et);
            container.addView(til, container.getChildCount());
        }

        // Restoring runs after the watchers are attached, so setText here fires them and dependent
        // fields take the state the restored text implies.
        if (savedParams != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                EditText et = ((TextInputLayout) container.getChildAt(i)).getEditText();
                if (et != null) {
                    ParamTag tag = (ParamTag) et.getTag();
                    et.setText(savedParams.getString(tag.name, ""));
                }
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFrom(ProgramSubscribeDialog.this);
            }
        });

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bun = new Bundle();
        // Unlike collectParams, this saves hidden fields too and does no validation.
        for (int i = 0; i < container.getChildCount(); i++) {
            EditText et = ((TextInputLayout) container.getChildAt(i)).getEditText();
            if (et == null) continue;
            ParamTag tag = (ParamTag) et.getTag();
            String value = et.getText().toString();
            bun.putString(tag.name, value);
        }
        outState.putBundle("extra_saved_params", bun);
    }

    /**
     * Per-field data kept as the EditText tag: the parameter name, used as the key, and a mutable
     * required flag, where 1 means required.
     */
    public static class ParamTag {
        public final String name;
        public int required;

        public ParamTag(String name, int required) {
            this.name = name;
            this.required = required;
        }
    }

    /**
     * Applies a changed definition to each field whose tag name equals changed.name, and null
     * members of changed leave that aspect as it is. A hidden value that matches the current
     * visibility is skipped. A real change toggles the field and clears its text; for example,
     * hidden 1 on a visible field makes it GONE and empty.
     */
    public static void applyDependedParam(ProgramSubscribeDialog dialog, ProgramParam changed) {
        for (int i = 0; i < dialog.container.getChildCount(); i++) {
            TextInputLayout wrapper = (TextInputLayout) dialog.container.getChildAt(i);
            EditText et = wrapper.getEditText();
            if (et == null) continue;
            ParamTag tag = (ParamTag) et.getTag();
            if (!tag.name.equals(changed.name)) continue;
            if (changed.required != null && tag.required != changed.required) {
                tag.required = changed.required;
            }
            if (changed.title != null) {
                if (et.getHint() != null && !et.getHint().toString().equals(changed.title)) {
                    et.setHint(changed.title);
                }
            }
            if (changed.hidden != null) {
                // continue moves to the next child, which skips the text reset for a field already
                // in the target state.
                if (wrapper.getVisibility() == View.VISIBLE && changed.hidden == 0) continue;
                if (wrapper.getVisibility() == View.GONE && changed.hidden == 1) continue;

                wrapper.setVisibility(changed.hidden == 1 ? View.GONE : View.VISIBLE);
                et.setText("");
            }
        }
    }
}
