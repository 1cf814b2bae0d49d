/*
 * Watches one input field of a ProgramSubscribeDialog and tests its text against a regular
 * expression on every change. A match applies a replacement parameter definition to the dialog's
 * fields. No match reapplies the dialog's own definition of the parameter with the same name, so
 * an earlier change is undone.
 */
package app.program.subscribe;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParam;

public class DependedParamWatcher implements TextWatcher {

    public final ProgramSubscribeDialog owner;

    public final String pattern;
    public final ProgramParam changedParam;

    public DependedParamWatcher(ProgramSubscribeDialog dialog, String pattern, ProgramParam changedParam) {
        owner = dialog;
        this.pattern = pattern;
        this.changedParam = changedParam;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The pattern is compiled again on each change, and find() looks for a match anywhere in
        // the text while ignoring case, so pattern "ab" matches "xAbx".
        Pattern pat = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        if (pat.matcher(s).find()) {
            ProgramSubscribeDialog.applyDependedParam(owner, changedParam);
        } else {
            // no match: restore the original definition of the parameter
            for (ProgramParam p: owner.getParams()) {
                if (p.name.equals(changedParam.name)) {
                    ProgramSubscribeDialog.applyDependedParam(owner, p);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
