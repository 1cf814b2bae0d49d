/*
 * Handles a pick in the laboratory screen's partner spinner. It drops any selected laboratory,
 * stores the chosen partner in the shared checkup info and notifies observers of the partner
 * change. It then flags the map's camera move and asks the activity to reapply its filters.
 */
package app.laboratory.map;

import android.view.View;
import android.widget.AdapterView;

import app.doctor.data.AppState;
import app.doctor.list.ui.SkipFirstItemSelectedListener;
import app.ui.adapter.IndexedArrayAdapter;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;

public class LaboratoryPartnerItemSelectedListener extends SkipFirstItemSelectedListener {

    public final LaboratoryActivity activity;

    public LaboratoryPartnerItemSelectedListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is cleared first so a laboratory picked under the previous partner does
        // not stay selected once the list is filtered again.
        AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(null);
        IndexedArrayAdapter partnerAdapter = (IndexedArrayAdapter) activity.partnerSpinner.getAdapter();
        // The position indexes straight into the partner adapter, so the cast relies on that
        // spinner holding only Checkup.Partner items.
        Checkup.Partner partner = (Checkup.Partner) partnerAdapter.getItem(position);
        AppState.getInstance().consultState.checkupInfo.partner = partner;
        AppState.getInstance().consultState.checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SELECTED_PARTNER, null);
        // The map is told to move its camera to the new laboratories before the filters are reapplied.
        AppState.getInstance().consultState.moveCameraToLaboratories = true;
        LaboratoryActivity.onFiltersChanged(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
