/*
 * Builds the doctor search filter panel from the shared AppState filters and restores it from a
 * DoctorListSearchInfo holding the current search. bindView must run first, because it assigns
 * every view field and the profession adapter. It then builds the qualification boxes, profession
 * field and type buttons, and copies the stored hospital, professions, type, qualifications and
 * name into them. filterProfessions, updateHospitalFilter and updateProfessionFilter can later be
 * called again to refresh the panel from AppState.
 */
package app.doctor.list.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.doctor.data.AppState;
import app.format.LocaleDates.Brand;
import app.ui.adapter.HospitalFilterAdapter;
import app.ui.adapter.ProfessionAdapter;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FilterType;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.HospitalFilter;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Profession;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Qualification;
import ru.valvator.meltetra.R;

public class DoctorSearchFilterView {

    public final Context context;
    public final DoctorListSearchInfo searchInfo;

    public RadioGroup typeGroup;
    public SearchView nameSearchView;
    public View hospitalHolder;
    public Spinner hospitalSpinner;
    public AutoCompleteTextView professionSearchView;
    public ViewGroup qualificationHolder;
    public ProfessionAdapter professionAdapter;

    public String selectedType;
    public String selectedName;
    /** A hospital fixed by the caller (the hospital list); null lets the spinner choose. */
    public String selectedHospitalId;

    /**
     * Label of the synthetic entry that stands for every profession; used both as a dropdown item
     * and as the field's default text.
     */
    public final String getAllProfessionsLabel() {
        return context.getString(R.string.all_professions);
    }

    public DoctorSearchFilterView(final Context context, final DoctorListSearchInfo searchInfo) {

        this.context = context;
        this.searchInfo = searchInfo;
    }

    /**
     * Static entry point that refilters the given view's profession list; that view must already
     * be bound.
     */
    public static void refreshProfessions(DoctorSearchFilterView view) {
        view.filterProfessions();
    }

    /**
     * Rebuilds the dropdown from the field's current text as a case-insensitive substring match
     * over every profession name, with the all-professions entry first when it matches too. An
     * empty field matches everything, and typing "ther" keeps both "Therapist" and
     * "Physiotherapist".
     */
    public final void filterProfessions() {

        Filters filters = AppState.getInstance().doctorFilters;
        List<Profession> allProfs = filters != null ? filters.profession : null;

        List<Profession> filtered = new ArrayList<>();
        String search = professionSearchView.getText().toString().trim().toLowerCase();
        // The typed text is matched literally, so characters like "(" or "*" have no special
        // meaning. Because find() is used, the match can start anywhere
        // in the name.
        Pattern p = Pattern.compile(Pattern.quote(search) + ".*");

        // The synthetic entry is filtered like the rest, so a search that misses its label drops
        // it.
        Profession allProffessionsSelection = Profession.createAllProfessionSelection(getAllProfessionsLabel());
        if (p.matcher(allProffessionsSelection.name.toLowerCase()).find()) {
            filtered.add(allProffessionsSelection);
        }
        if (allProfs != null) {
            for (int i = 0; i < allProfs.size(); i++) {
                Profession prof = allProfs.get(i);

                if (p.matcher(prof.name.toLowerCase()).find()) {
                    filtered.add(prof);
                }
            }
        }

        // The adapter's sourceProfessions field and its displayed items both get the filtered
        // list, in AppState order after the synthetic entry.
        professionAdapter.sourceProfessions = filtered;
        professionAdapter.clear();
        professionAdapter.addAll(filtered);
    }

    /**
     * When the brand check passes, both spinner and holder are hidden. Otherwise, given a hospital
     * list, the spinner is shown and, only while nothing is selected, gets an adapter with an
     * all-hospitals entry followed by every hospital. With no filters nothing changes.
     */
    public final void updateHospitalFilter() {

        Filters filters = AppState.getInstance().doctorFilters;

        if (Brand.hasTag(Brand.UDOCTOR)) {
            hospitalSpinner.setVisibility(View.GONE);
            hospitalHolder.setVisibility(View.GONE);
        } else if (filters != null && filters.hospital != null) {
            hospitalSpinner.setVisibility(View.VISIBLE);
            if (hospitalSpinner.getSelectedItem() == null) {
                List<HospitalFilter> items = new ArrayList<>();
                items.add(HospitalFilter.createAllHospitalSelection(context.getString(R.string.all_hospitals)));
                items.addAll(filters.hospital);
                HospitalFilterAdapter adapter = new HospitalFilterAdapter(context, items);
                hospitalSpinner.setAdapter(adapter);
            }

        }
    }

    /**
     * Hides the profession field when AppState has no profession list; otherwise shows it and
     * refilters from its current text.
     */
    public final void updateProfessionFilter() {

        Filters filters = AppState.getInstance().doctorFilters;
        if (filters == null || filters.profession == null) {
            professionSearchView.setVisibility(View.GONE);
        } else {
            professionSearchView.setVisibility(View.VISIBLE);
            filterProfessions();
        }
    }

    /**
     * Widgets are built before anything is restored, so the restore loops see the check boxes,
     * radio buttons and spinner adapter created here.
     */
    public void bindView(final View view) {

        // qualification
        qualificationHolder = (ViewGroup) view.findViewById(R.id.doctor_search_qual_checkbox_holder);
        Filters filters = AppState.getInstance().doctorFilters;
        // Boxes are rebuilt from scratch, one per qualification, tagged with its id and checked
        // until the restore step decides.
        qualificationHolder.removeAllViews();

        if (filters != null && filters.qualification != null) {

            for (Qualification qual : filters.qualification) {

                CheckBox cb = new AppCompatCheckBox(context);
                cb.setText(qual.name);
                cb.setTag(qual.id);
                cb.setChecked(true);
                qualificationHolder.addView(cb);
            }
        }

        // hospitals and professions

        hospitalHolder = view.findViewById(R.id.doctor_search_hospitals_spinner_holder);
        hospitalSpinner = (Spinner) view.findViewById(R.id.doctor_search_hospitals_spinner);

        professionSearchView = (AutoCompleteTextView) view.findViewById(R.id.doctor_search_professions_search_view);
        professionAdapter = new ProfessionAdapter(context, R.layout.list_item_survey_symptom_suggestion, R.id.list_item_survey_symptom_suggestion_text);
        professionSearchView.setAdapter(professionAdapter);

        filterProfessions();

        // With a threshold of Integer.MAX_VALUE, typing never reaches the length at which the
        // AutoCompleteTextView opens its dropdown by itself.
        professionSearchView.setThreshold(Integer.MAX_VALUE);
        // The watcher is attached before setText, so setting the default label reaches it as a
        // text change.
        professionSearchView.addTextChangedListener(new SearchTextWatcher(this));
        professionSearchView.setText(getAllProfessionsLabel());

        professionSearchView.setOnItemClickListener(new ProfessionItemClickListener(this));

        // type
        typeGroup = (RadioGroup) view.findViewById(R.id.doctor_search_radio_group);

        fillTypeButtons();

        // name
        nameSearchView = (SearchView) view.findViewById(R.id.doctor_search_name);

        // init restore values

        updateProfessionFilter();
        // Must run before the hospital restore, which reads the adapter installed here; with no
        // adapter the stored hospital is ignored.
        updateHospitalFilter();

        // hospital
        String hospitalId = searchInfo.getCurrentHospitalId();
        HospitalFilterAdapter hospitalAdapter = (HospitalFilterAdapter) hospitalSpinner.getAdapter();
        if (hospitalAdapter != null) {

            List<HospitalFilter> hospitals = hospitalAdapter.hospitals;

            // Selects the first entry whose id equals the stored id; with no match the spinner
            // keeps its current selection.
            for (int i = 0; i < hospitals.size(); i++) {

                HospitalFilter hospital = hospitals.get(i);
                if (hospital.id.equals(hospitalId)) {
                    hospitalSpinner.setSelection(i);
                    break;
                }
            }
        }

        // profession
        List<String> searchedProfessions = searchInfo.getCurrentProfessionIds();
        // Only stored profession ids replace the field's text; otherwise it keeps the label set
        // above.
        if (professionAdapter != null && searchedProfessions != null) {

            List<Profession> allProfessions = filters != null ? filters.profession : null;
            List<Profession> professions = new ArrayList<>();
            if (allProfessions != null) {

                // Matches keep AppState order, not stored order, and a duplicated id adds its
                // profession twice: stored ids [b, a] over professions [a, b, c] give [a, b].
                for (Profession prof : allProfessions) {

                    for (String searchedProfId : searchedProfessions) {
                        if (prof.id.equals(searchedProfId)) {
                            professions.add(prof);
                        }
                    }
                }
            }

            // If no stored id matches, the field falls back to the all-professions entry.
            if (professions.isEmpty()) {
                professions.add(Profession.createAllProfessionSelection(getAllProfessionsLabel()));
            }

            professionAdapter.setProfessions(professions);
            String professionNames = joinProfessionNames(professions);
            professionSearchView.setText(professionNames);
        }

        // type
        String currentType = searchInfo.getCurrentType();
        for (int i = 0; i < typeGroup.getChildCount(); i++) {
            RadioButton button = (AppCompatRadioButton) typeGroup.getChildAt(i);
            // Every button whose tag equals the stored type is checked, and RadioGroup leaves only
            // the last one checked.
            if (currentType.equals(button.getTag().toString())) {
                button.setChecked(true);
            }
        }

        // qual
        List<String> qualIds = searchInfo.getCurrentQualification();
        for (int i = 0; i < qualificationHolder.getChildCount(); i++) {
            CheckBox checkBox = (AppCompatCheckBox) qualificationHolder.getChildAt(i);
            // When the stored list equals the all-qualifications selection, every box is checked.
            // Otherwise a box is checked only if its tag is among the stored ids.
            if (qualIds.equals(Qualification.getAllQualsSelection())) {
                checkBox.setChecked(true);
            } else {
                boolean isChecked = false;
                for (String id : qualIds) {
                    if (id.equals(checkBox.getTag())) {
                        checkBox.setChecked(true);
                        isChecked = true;
                    }
                }
                if (!isChecked) {
                    checkBox.setChecked(false);
                }
            }
        }

        // name
        String currentName = searchInfo.getCurrentName();
        // false restores the query text without submitting it.
        nameSearchView.setQuery(currentName, false);

        // brand and gone views
        if (Brand.hasTag(Brand.PEDIATR247)) {
            typeGroup.setVisibility(View.GONE);
        }
        if (Brand.hasTag(Brand.TELEDOC) || Brand.hasTag(Brand.BEELINE) || Brand.hasTag(Brand.ROSTELECOM)) {
            qualificationHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a comma and a space between names: [Therapist, Surgeon] gives "Therapist, Surgeon", and
     * an empty list gives an empty string.
     */
    public final String joinProfessionNames(List<Profession> professions) {

        StringBuilder professionNames = new StringBuilder();
        for (int i = 0; i < professions.size(); i++) {
            Profession profession = professions.get(i);
            professionNames.append(profession.name);
            if (i < professions.size() - 1) {
                professionNames.append(",").append(" ");
            }
        }

        return professionNames.toString();
    }

    /**
     * Rebuilds the group as an "all" button followed by one button per filter type, tagged with
     * its id. The group stays empty and hidden when AppState has no type list.
     */
    public final void fillTypeButtons() {

        Filters filters = AppState.getInstance().doctorFilters;

        typeGroup.removeAllViews();

        if (filters != null && filters.type != null) {

            typeGroup.setVisibility(View.VISIBLE);

            RadioButton all = new AppCompatRadioButton(context);
            all.setText(context.getString(R.string.type_all));
            all.setTag("");
            typeGroup.addView(all);

            for (FilterType e : filters.type) {
                RadioButton button = new AppCompatRadioButton(context);
                button.setText(e.name);
                button.setTag(e.id);
                typeGroup.addView(button);
            }

        } else {
            typeGroup.setVisibility(View.GONE);
        }
    }

    public static String getClassTag() {
        return "k.a.b.f.r.j";
    }
}
