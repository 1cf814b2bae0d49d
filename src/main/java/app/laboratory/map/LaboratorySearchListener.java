/*
 * Forwards the search text to the laboratory activity's query filter on every edit and on submit;
 * a submit also hides the keyboard.
 */
package app.laboratory.map;

import androidx.appcompat.widget.SearchView;

import app.util.AgeFormatter;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;

public class LaboratorySearchListener implements SearchView.OnQueryTextListener {

    public final LaboratoryActivity activity;

    public LaboratorySearchListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        LaboratoryActivity.applyQuery(activity, newText);
        // Returning true marks the change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LaboratoryActivity.applyQuery(activity, query);
        AgeFormatter.hideKeyboard(activity);
        return true;
    }

}
