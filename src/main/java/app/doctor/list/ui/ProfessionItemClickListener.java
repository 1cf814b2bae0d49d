/*
 * Handles a pick in the profession dropdown. It finds the profession whose name equals the last
 * typed text (selectedType), narrows the adapter to that one profession and writes its name into
 * the field. It then hides the keyboard and clears focus.
 */
package app.doctor.list.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Profession;

public class ProfessionItemClickListener implements AdapterView.OnItemClickListener {
    public final DoctorSearchFilterView searchField;

    public ProfessionItemClickListener(DoctorSearchFilterView searchView) {
        this.searchField = searchView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Profession selected = null;
        // The clicked position is not used; the match is by name, and if names repeat the last
        // match wins.
        for (int index = 0; index < searchField.professionAdapter.getCount(); index++) {
            String selectedType = searchField.selectedType;
            if (selectedType != null && selectedType.equals(searchField.professionAdapter.getItem(index).name)) {
                selected = searchField.professionAdapter.getItem(index);
            }
        }
        // With no match, the list and the text stay as they are, but the keyboard is still hidden.
        if(selected != null) {
            List<Profession> selectedProfession = new ArrayList<>();
            selectedProfession.add(selected);
            searchField.professionAdapter.professions = selectedProfession;
            searchField.professionSearchView.setText(selected.name);
        }
        InputMethodManager imm = (InputMethodManager) searchField.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.professionSearchView.getWindowToken(), 0);
        searchField.professionSearchView.clearFocus();
    }
}
