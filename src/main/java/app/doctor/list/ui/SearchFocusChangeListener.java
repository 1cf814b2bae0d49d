/*
 * On focus, clears the profession search field and opens its dropdown. On losing focus, it shows
 * the joined names of the adapter's current professions.
 */
package app.doctor.list.ui;

import android.view.View;

public class SearchFocusChangeListener implements View.OnFocusChangeListener {
    public final DoctorSearchFilterView searchField;

    public SearchFocusChangeListener(DoctorSearchFilterView searchView) {
        this.searchField = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // A view with zero height gives up focus instead of opening the dropdown.
            if (v.getHeight() == 0) {
                v.clearFocus();
                return;
            }
            searchField.professionSearchView.setText("");
            searchField.professionSearchView.showDropDown();

        } else {
            String value = searchField.joinProfessionNames(searchField.professionAdapter.professions);
            searchField.professionSearchView.setText(value);
        }
        DoctorSearchFilterView.getClassTag();
        String message = "setOnQueryTextFocusChangeListener = " + hasFocus;

    }
}
