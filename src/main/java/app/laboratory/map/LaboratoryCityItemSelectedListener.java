/*
 * Handles a pick in the laboratory screen's city spinner. It drops any selected laboratory, stores
 * the chosen City in the shared checkup info and notifies observers of the city change. It then
 * flags the map to move its camera and asks the activity to reapply its filters.
 */
package app.laboratory.map;

import android.view.View;
import android.widget.AdapterView;

import app.doctor.data.AppState;
import app.doctor.list.ui.SkipFirstItemSelectedListener;
import app.ui.adapter.IndexedArrayAdapter;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.City;

public class LaboratoryCityItemSelectedListener extends SkipFirstItemSelectedListener {

    public final LaboratoryActivity activity;

    public LaboratoryCityItemSelectedListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is cleared first so a laboratory chosen under the old city does not stay
        // selected after refiltering.
        AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(null);
        IndexedArrayAdapter cityAdapter = (IndexedArrayAdapter) activity.citySpinner.getAdapter();
        // The spinner position indexes straight into the adapter, so the cast relies on the city
        // spinner holding only City items.
        City city = (City) cityAdapter.getItem(position);
        AppState.getInstance().consultState.checkupInfo.selectedCity = city;
        AppState.getInstance().consultState.checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SELECTED_CITY, null);
        // Tells the map to move its camera to the new laboratories, then the activity reapplies
        // filters.
        AppState.getInstance().consultState.moveCameraToLaboratories = true;
        LaboratoryActivity.onFiltersChanged(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
