/*
 * Shows a doctor-search filter screen that reads and writes one of four shared
 * DoctorListSearchInfo objects held in AppState, picked by a boolean argument. onCreateView binds
 * a DoctorSearchFilterView helper to the inflated layout. The accept button collects profession,
 * type, hospital, name and qualification choices from the helper's views, stores them in the
 * helper's searchInfo and finishes the host activity. Clear invalidates the search info and
 * finishes. onResume attaches a focus listener to the profession search view, and a DOCTOR_FILTERS
 * state event makes the helper refill its filter views.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.doctor.data.AppState;
import app.doctor.list.ui.DoctorSearchFilterView;
import app.doctor.list.ui.SearchFocusChangeListener;
import app.ui.adapter.ProfessionAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.HospitalFilter;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Profession;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Qualification;
import ru.valvator.meltetra.R;

public class FilterFragment extends Fragment implements AppState.StateListener {
    /**
     * Built anew in each onCreateView; onResume and onStateChanged dereference it, so they rely on
     * the view having been created first.
     */
    public DoctorSearchFilterView filterHelper;

    public Button acceptButton;
    public Button clearButton;

    public static final String TAG = FilterFragment.class.getName();
    /**
     * Holds the AppState object itself, not a copy, so invalidate and the setters act on the
     * search state that the list screens share.
     */
    public DoctorListSearchInfo doctorListSearchInfo;

    public FilterFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        Bundle bundle = getArguments();

        // getArguments() must be non-null here. The flags are tested in this order and the first
        // true one wins; if none is set, the field keeps its prior value, which is null on first
        // creation.
        if (bundle.getBoolean("extra_for_dashboard")) {
            doctorListSearchInfo = AppState.getInstance().views.generalSearch;
        }else if(bundle.getBoolean("extra_for_doctor_list")){
            doctorListSearchInfo = AppState.getInstance().views.onlineSearch;
        }else if(bundle.getBoolean("extra_for_hospital_list")){
            doctorListSearchInfo = AppState.getInstance().views.specialistSearch;
       }else if (bundle.getBoolean("extra_for_favorite_list")) {
            doctorListSearchInfo = AppState.getInstance().views.favoritesSearch;
        }
        filterHelper = new DoctorSearchFilterView(getContext(), doctorListSearchInfo);
        filterHelper.bindView(view);


        // For the hospital list the hospital is fixed to the search's current one and the picker
        // is hidden; accept then uses this preset id and never reads the spinner, unless the
        // preset is null.
        if (bundle.getBoolean("extra_for_hospital_list")) {
                filterHelper.selectedHospitalId = doctorListSearchInfo.getCurrentHospitalId();
                filterHelper.hospitalHolder.setVisibility(View.GONE);
        }

        acceptButton = view.findViewById(R.id.fragment_filter_accept);
        clearButton = view.findViewById(R.id.fragment_filter_clear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the stored search without reading any inputs, then closes the screen.
                doctorListSearchInfo.invalidate();
                getActivity().finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorSearchFilterView helper = filterHelper;
                ProfessionAdapter professionAdapter = helper.professionAdapter;
                String name = "";
                List<String> professionIds;
                // With an adapter, the list holds one id per profession it contains, in order, and
                // is empty if it has none; without an adapter, it holds a single empty string.
                if (professionAdapter != null) {
                    professionIds = new ArrayList<>();
                    for (Profession profession : helper.professionAdapter.getProfessions()) {
                        professionIds.add(profession.id);
                    }
                } else {
                    professionIds = new ArrayList<>();
                    professionIds.add("");
                }

                // tag of the first checked type button, or empty if none is checked
                String type = "";
                if (helper.typeGroup != null) {
                    for (int i = 0; i < helper.typeGroup.getChildCount(); i++) {
                        // The cast requires every child of typeGroup to be an
                        // AppCompatRadioButton, and a checked button must carry a non-null tag.
                        RadioButton typeButton = (AppCompatRadioButton) helper.typeGroup.getChildAt(i);
                        if (typeButton.isChecked()) {
                            type = typeButton.getTag().toString();
                            break;
                        }
                    }
                }

                // Resolution order: the preset selectedHospitalId, then the id of the spinner's
                // selected HospitalFilter, then "" when there is no spinner or no selection.
                String hospitalId = helper.selectedHospitalId;
                if (hospitalId == null) {
                    Spinner hospitalSpinner = helper.hospitalSpinner;
                    if (hospitalSpinner != null) {
                        HospitalFilter selectedItem = (HospitalFilter) hospitalSpinner.getSelectedItem();
                        if (selectedItem != null) {
                            hospitalId = selectedItem.id;
                        } else {
                            hospitalId = "";
                        }
                    } else {
                        hospitalId = "";
                    }
                }

                // Stays "" without a search view; otherwise takes the current query text, whether
                // or not it was submitted.
                SearchView nameSearchView = helper.nameSearchView;
                if (nameSearchView != null) {
                    name = nameSearchView.getQuery().toString();
                }

                // all boxes checked means the same as no qualification filter
                List qualifications;
                // Example: three boxes with two checked gives a list of those two tags; all three
                // checked, or no holder at all, gives Qualification.getAllQualsSelection().
                if (helper.qualificationHolder != null) {
                    qualifications = new ArrayList<>();
                    boolean allChecked = true;
                    for (int i = 0; i < helper.qualificationHolder.getChildCount(); i++) {
                        // Every child must be an AppCompatCheckBox, and each checked box needs a
                        // non-null tag.
                        CheckBox qualificationBox = (AppCompatCheckBox) helper.qualificationHolder.getChildAt(i);
                        if (qualificationBox.isChecked()) {
                            qualifications.add(qualificationBox.getTag().toString());
                        } else {
                            allChecked = false;
                        }
                    }
                    if (allChecked) {
                        qualifications = Qualification.getAllQualsSelection();
                    }
                } else {
                    qualifications = Qualification.getAllQualsSelection();
                }

                // All five values are written before finish(), so the shared search info is
                // complete by the time the screen closes.
                helper.searchInfo.setCurrentProfessionIds(professionIds);
                helper.searchInfo.setCurrentQualification(qualifications);
                helper.searchInfo.setCurrentHospitalId(hospitalId);
                helper.searchInfo.setCurrentType(type);
                helper.searchInfo.setCurrentName(name);
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The listener gets the helper, so it can act on the helper's state
        // when the profession field's focus changes.
        filterHelper.professionSearchView.setOnFocusChangeListener(new SearchFocusChangeListener(filterHelper));
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extraStuff) {
        // Other events are ignored. DOCTOR_FILTERS refills the profession and hospital filters and
        // the type buttons from the helper's data.
        if (event == AppState.StateEvent.DOCTOR_FILTERS) {
            filterHelper.updateProfessionFilter();
            filterHelper.updateHospitalFilter();
            filterHelper.fillTypeButtons();
        }
    }
}
