/*
 * Lets the user pick a laboratory for the current checkup offer. All filter and selection state
 * lives in AppState.getInstance().consultState.checkupInfo. onCreate needs that object, builds
 * both spinners and the bottom sheet from it, and registers the activity as an AppState listener
 * until onDestroy. On the first creation it adds the map and list fragments and loads the cities.
 * State events then rebuild the city spinner and switch the sheet between the list and a single
 * laboratory. Filter changes and search go through reloadLaboratories, which requests both the
 * short list and the full list. A choice is written to laboratoryCache and returned to the caller
 * as RESULT_OK.
 */
package ru.valvator.doctor.ui.laboratory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import app.chat.call.BaseActivity;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.CheckupInfo;
import app.laboratory.map.LaboratoryCityItemSelectedListener;
import app.laboratory.map.LaboratoryClearClickListener;
import app.laboratory.map.LaboratoryCloseClickListener;
import app.laboratory.map.LaboratoryListFragment;
import app.laboratory.map.LaboratoryMapFragment;
import app.laboratory.map.LaboratoryPartnerItemSelectedListener;
import app.laboratory.map.LaboratorySearchListener;
import app.laboratory.map.LaboratorySheetCallback;
import app.ui.adapter.IndexedArrayAdapter;
import app.ui.adapter.ItemCallback;
import app.ui.adapter.LaboratoryAdapter;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.City;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.meltetra.R;

/**
 * Picks the laboratory for the checkup offer kept in the chat state (consultState.checkupInfo):
 * a map of the laboratories and, in a bottom sheet, their list or the laboratory selected on the
 * map, filtered by city, partner and a search text. The chosen laboratory is stored in the chat
 * state's laboratory cache under the offer id and the activity finishes with RESULT_OK.
 */
public class LaboratoryActivity extends BaseActivity implements LaboratoryMapFragment.Listener,
        LaboratoryListFragment.LaboratoryListListener, AppState.StateListener {

    /**
     * Built by the field initializer, so it is ready for the city request at the end of onCreate.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    public Spinner citySpinner;
    public Spinner partnerSpinner;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Set when the sheet content must change; the sheet callback applies it once the sheet is
     * collapsed.
     */
    public boolean pendingSheetUpdate = false;
    public View listContainer;
    public View laboratoryInfoHolder;
    /**
     * A list-row view holder reused to draw the single selected laboratory inside
     * laboratoryInfoHolder. Its actions go to selectedLaboratoryCallback.
     */
    public LaboratoryAdapter.LaboratoryViewHolder laboratoryHolder;

    /**
     * The choose button of the selected laboratory panel; the other item actions are not used
     * there.
     */
    public final ItemCallback selectedLaboratoryCallback = new ItemCallback() {
        @Override
        public void onUpdate(int index) {
        }

        @Override
        public void onSelect(int index) {
        }

        // The panel's choose action arrives as onRemove. The index is ignored because the panel
        // shows one laboratory, which is read from the state. Nothing happens if the selection was
        // already cleared.
        @Override
        public void onRemove(int index) {
            Laboratory laboratory = AppState.getInstance().consultState.checkupInfo.selectedLaboratory;
            if (laboratory != null) {
                chooseLaboratory(laboratory);
            }
        }
    };

    /**
     * The caller gets RESULT_OK only from chooseLaboratory, and the choice itself is found in
     * laboratoryCache under the offer id.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LaboratoryActivity.class), requestCode);
    }

    public static void onFiltersChanged(LaboratoryActivity activity) {
        activity.reloadLaboratories();
    }

    /**
     * The query is stored in the shared state first, so later list requests, refreshes and
     * next-page loads all reuse the same search text.
     */
    public static void applyQuery(LaboratoryActivity activity, String query) {
        AppState.getInstance().consultState.checkupInfo.searchText = query;
        activity.reloadLaboratories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offer to pick a laboratory for is set by the chat before starting this screen.
        if (AppState.getInstance().consultState.checkupInfo == null) {
            // Returns before setContentView, so no views, listeners or fragments are set up for a
            // missing offer.
            finish();
            return;
        }
        setContentView(R.layout.activity_laboratory);

        findViewById(R.id.laboratory_close).setOnClickListener(new LaboratoryCloseClickListener(this));
        ((SearchView) findViewById(R.id.laboratory_search)).setOnQueryTextListener(new LaboratorySearchListener(this));

        citySpinner = findViewById(R.id.laboratory_city_spinner);
        partnerSpinner = findViewById(R.id.laboratory_partner_spinner);
        // Both adapters are filled and their saved selections restored from the state before the
        // item-selected listeners are attached.
        updatePartnerSpinner();
        updateCitySpinner();
        citySpinner.setOnItemSelectedListener(new LaboratoryCityItemSelectedListener(this));
        partnerSpinner.setOnItemSelectedListener(new LaboratoryPartnerItemSelectedListener(this));

        listContainer = findViewById(R.id.laboratory_list_container);
        laboratoryInfoHolder = findViewById(R.id.laboratory_sheet_info);
        laboratoryHolder = new LaboratoryAdapter.LaboratoryViewHolder(laboratoryInfoHolder, selectedLaboratoryCallback);
        findViewById(R.id.laboratory_sheet_clear).setOnClickListener(new LaboratoryClearClickListener(this));

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.laboratory_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(new LaboratorySheetCallback(this));
        // Sets the first sheet content from the state. A selection that survived recreation
        // therefore shows the panel at once instead of the list.
        updateBottomSheet();

        // Registered only after every view exists, because onStateChanged updates the spinners and
        // the sheet.
        AppState.getInstance().listeners.add(this);

        // On recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            // Set before the fragments are added, so the first laboratories shown also position
            // the map.
            AppState.getInstance().consultState.moveCameraToLaboratories = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.laboratory_map_container, new LaboratoryMapFragment(), LaboratoryMapFragment.TAG);
            transaction.add(R.id.laboratory_list_container, new LaboratoryListFragment(), LaboratoryListFragment.TAG5);
            transaction.commit();
            // Cities are requested only on the first creation. After recreation, updateCitySpinner
            // rebuilds the spinner from the cities already kept in checkupInfo.
            presenter.loadLaboratoryCities(getPartnerFilter());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extras) {
        // Any state event not listed here is ignored by this screen.
        switch (event) {
            case CHECKUP_INFO_CITY:
                updateCitySpinner();
                break;
            case CHECKUP_INFO_SELECTED_LABORATORY:
                Laboratory laboratory = AppState.getInstance().consultState.checkupInfo.selectedLaboratory;
                // The full info (schedule) of a laboratory picked on the map is loaded for the panel.
                if (laboratory != null) {
                    presenter.loadLaboratory(laboratory.id);
                }
                // If the sheet is expanded, it is collapsed first and the sheet callback applies
                // the pending update when the collapse finishes. For example, selecting a
                // laboratory with the list open sets the flag, collapses the sheet, and only then
                // swaps the list for the panel.
                pendingSheetUpdate = true;
                // A collapsed sheet gets no state change, so the update is applied here at once.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    pendingSheetUpdate = false;
                    updateBottomSheet();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case CHECKUP_INFO_SELECTED_LABORATORY_FULL_INFO:
                // Called when the full info arrives; it rebinds the panel so the loaded details
                // replace the short map entry.
                updateBottomSheet();
                break;
        }
    }

    /**
     * The sheet shows the selected laboratory when there is one, otherwise the list.
     */
    public final void updateBottomSheet() {
        CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
        Laboratory laboratory = checkupInfo.selectedLaboratory;
        if (laboratory == null) {
            laboratoryInfoHolder.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            // The loaded full info replaces the map entry once it belongs to the same laboratory.
            if (laboratory.equals(checkupInfo.highlightedLaboratory)) {
                laboratory = checkupInfo.highlightedLaboratory;
            }
            laboratoryHolder.bind(laboratory, false, false, true);
            laboratoryInfoHolder.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    public final void updateCitySpinner() {
        CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
        List<City> cities = new ArrayList<>();
        // The placeholder always sits at index 0 as the no-filter choice. Loaded cities follow it,
        // and a null city list leaves only the placeholder.
        cities.add(City.getAllCities(getString(R.string.laboratory_all_cities)));
        if (checkupInfo.cities != null) {
            cities.addAll(checkupInfo.cities);
        }
        IndexedArrayAdapter<City> adapter = new IndexedArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, android.R.id.text1, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
        // The selection is restored only when the stored city is in the new list, where
        // indexOfItem returns 0 or more. Otherwise the selection is not changed.
        if (checkupInfo.selectedCity != null && adapter.indexOfItem(checkupInfo.selectedCity) >= 0) {
            citySpinner.setSelection(adapter.indexOfItem(checkupInfo.selectedCity));
        }
    }

    public final void updatePartnerSpinner() {
        CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
        List<Checkup.Partner> partners = new ArrayList<>();
        // Builds the list as the placeholder plus each distinct partner of the offer's checkups.
        // Checkups without a partner are skipped, and duplicates are found with List.contains,
        // which uses Partner.equals.
        partners.add(Checkup.Partner.allPartnersObject(getString(R.string.laboratory_all_partners)));
        if (checkupInfo.offer.checkups != null) {
            for (Checkup checkup : checkupInfo.offer.checkups) {
                if (checkup.partner != null && !partners.contains(checkup.partner)) {
                    partners.add(checkup.partner);
                }
            }
        }
        IndexedArrayAdapter<Checkup.Partner> adapter = new IndexedArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, android.R.id.text1, partners);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        partnerSpinner.setAdapter(adapter);
        // The selection here comes from the partner field, while getPartnerFilter reads
        // getPartner().
        if (checkupInfo.partner != null && adapter.indexOfItem(checkupInfo.partner) >= 0) {
            partnerSpinner.setSelection(adapter.indexOfItem(checkupInfo.partner));
        }
    }

    /**
     * Partner names to filter by: the chosen partner, or every partner of the offer.
     */
    public final List<String> getPartnerFilter() {
        CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
        List<String> names = new ArrayList<>();
        Checkup.Partner partner = checkupInfo.getPartner();
        // The placeholder is recognised by its name. For example, with checkups whose partners are
        // A, B and A: no choice or the placeholder gives ["A", "B"], a choice of B gives ["B"],
        // and no checkups gives an empty list.
        if (partner != null && !Checkup.Partner.ALL_PARTNERS_STRING.equals(partner.name)) {
            names.add(partner.name);
        } else if (checkupInfo.offer.checkups != null) {
            for (Checkup checkup : checkupInfo.offer.checkups) {
                if (checkup.partner != null && !names.contains(checkup.partner.name)) {
                    names.add(checkup.partner.name);
                }
            }
        }
        return names;
    }

    public final String getCityFilter() {
        City city = AppState.getInstance().consultState.checkupInfo.selectedCity;
        // A null city means no filter, and ALL_CITIES_ID is sent in its place.
        return city != null ? city.id : City.ALL_CITIES_ID;
    }

    /**
     * Loads the map and list laboratories again for the current filters; the map then moves to
     * show them.
     */
    public final void reloadLaboratories() {
        AppState.getInstance().consultState.moveCameraToLaboratories = true;
        String search = AppState.getInstance().consultState.checkupInfo.searchText;
        // Note the argument order: the short list takes the city first, while the full list and
        // the next-page request take the partners first.
        presenter.loadShortLaboratoryList(getCityFilter(), getPartnerFilter(), search);
        presenter.loadFullLaboratoryList(getPartnerFilter(), getCityFilter(), search);
    }

    public final void chooseLaboratory(Laboratory laboratory) {
        CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
        // Stored under the offer id so the caller can find the laboratory for that offer after the
        // result comes back.
        AppState.getInstance().consultState.laboratoryCache.put(checkupInfo.offer.id, laboratory);
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void requestLoad() {
        // Loads only the short list, with the same city, partner and search filters as a full
        // reload.
        presenter.loadShortLaboratoryList(getCityFilter(), getPartnerFilter(),
                AppState.getInstance().consultState.checkupInfo.searchText);
    }

    @Override
    public void onRefreshRequested() {
        // Reloads the full list from the start with the current filters, without touching the
        // short list.
        presenter.loadFullLaboratoryList(getPartnerFilter(), getCityFilter(),
                AppState.getInstance().consultState.checkupInfo.searchText);
    }

    @Override
    public void onListEnd() {
        // Asks for the next part of the full list with the same filters used for the current one.
        presenter.updateLaboratoryList(getPartnerFilter(), getCityFilter(),
                AppState.getInstance().consultState.checkupInfo.searchText);
    }

    /**
     * "Watch on map": the laboratory is selected and shown in the sheet.
     */
    @Override
    public void onLaboratorySelected(Laboratory laboratory) {
        // This only updates the shared state; nothing here changes the sheet directly.
        AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(laboratory);
    }

    /**
     * "Choose": the laboratory is taken for the offer.
     */
    @Override
    public void onLaboratoryChanged(Laboratory laboratory) {
        chooseLaboratory(laboratory);
    }
}
