/*
 * On each text change, refreshes the search view's professions and records the typed text as
 * selectedType. ProfessionItemClickListener later matches that text against profession names.
 */
package app.doctor.list.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher{
    public final DoctorSearchFilterView searchField;

    public SearchTextWatcher(DoctorSearchFilterView searchField) {
        this.searchField = searchField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The refresh runs before selectedType takes the new text.
        DoctorSearchFilterView.refreshProfessions(searchField);
        searchField. selectedType = s.toString();
    }
    @Override
    public void afterTextChanged(Editable s) {        }
}
