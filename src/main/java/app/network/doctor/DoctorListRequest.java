/*
 * Builds and sends doctor searches, or sends a favourite-doctor check instead when the bundle's
 * check_favorite flag is set. For a search it reads the filters from the bundle, records them in
 * recentSearch before sending, and chooses between the endpoints with and without qualifications.
 * It applies the answer only if a DoctorListSearchInfo rebuilt from the same filters still equals
 * recentSearch, so answers to superseded searches are dropped. An applied answer either merges
 * into or replaces AppState.doctors, and a userpic request follows for every doctor in the list.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.format.LocaleDates.Brand;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.DoctorHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.HospitalFilter;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Qualification;

public class DoctorListRequest extends BaseRequest {
    public DoctorListRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        if (parameters.getBoolean("check_favorite", false)) {
            // The favourite check answers through FavoriteCheckCallback with a null broadcast
            // action and never touches the search state below.
            service.hasFavoriteDoctor().enqueue(new FavoriteCheckCallback(this, context, null));
        } else {
            final String newStart = parameters.getString("start");
            final String newCount = parameters.getString("count");
            final String extraMode = parameters.getString("extra_mode");
            // The profession list is read under the literal key containing %d, and it must be
            // present because its size is taken below.
            final ArrayList<String> professionIds = parameters.getStringArrayList("filter[profession][%d]");
            final String type = parameters.getString("filter[type]");
            final String search = parameters.getString("filter[search]");
            final String isMale = parameters.getString("filter[tab]");
            List<String> quals = parameters.getStringArrayList("filter[qualification][]");
            final String hospitalId = parameters.getString("filter[hospital]");

            boolean isTeledoc = Brand.hasTag(Brand.TELEDOC);
            // For the Teledoc brand the bundle's qualifications are ignored and the list is always
            // just consultant.
            if (isTeledoc) {
                quals = new ArrayList<>();
                quals.add("consultant");
            }
            if (quals == null) quals = new ArrayList<>();

            Map<String, String> options = new HashMap<>();
            // A single profession goes under the plain key, while several get indexed keys; for
            // example, ids [5, 7] become filter[profession][0]=5 and filter[profession][1]=7. An
            // empty list adds no profession key at all.
            if (professionIds.size() == 1) {
                options.put("filter[profession]", professionIds.get(0));
            } else {
                for (int i = 0; i < professionIds.size(); i++) {
                    options.put(String.format(Locale.ENGLISH, "filter[profession][%d]", i), professionIds.get(i));
                }
            }

            // The current filters are recorded before the call. A newer search started while this
            // one is pending therefore replaces them, and this answer then fails the recentSearch
            // check.
            AppState.getInstance().views.recentSearch.setCurrentProfessionIds(professionIds);
            AppState.getInstance().views.recentSearch.setCurrentType(type);
            AppState.getInstance().views.recentSearch.setCurrentHospitalId(hospitalId);

            AppState.getInstance().views.recentSearch.setCurrentQualification(quals);
            AppState.getInstance().views.recentSearch.setCurrentName(search);
            AppState.getInstance().views.recentSearch.setCurrentTab(isMale);

            final Call<DoctorHolder> call;
            // When the selection equals the all-qualifications selection, no qualification filter
            // is sent.
            if (quals != null && quals.equals(Qualification.getAllQualsSelection())) {
                call = service.doctorsWithoutQuals(newCount, newStart, options, type, hospitalId, search, isMale);
            } else {
                // An empty list gets one empty string so that the qualification parameter is still
                // sent; the callback removes it again.
                if (quals.isEmpty()) quals.add("");
                call = service.doctors(newCount, newStart, options, type, hospitalId, quals, search, isMale);
            }
            final List<String> finalQuals = quals;
            final String finalType = type;
            final ArrayList<String> finalProfessionIds = professionIds;
            final String finalSearch = search;
            final String finalIsMale = isMale;
            call.enqueue(new ApiCallback<DoctorHolder>(context, "ru.valvator.mobidoctor.meltetra.filter.doctor_list") {
                @Override
                public void onSuccessResponse(Response<DoctorHolder> response, Intent broadcast) {
                    List<Doctor> newDoctors = response.body().doctors;
                    // When filters are loaded and the hospital id is not the empty string, a
                    // hospital id missing from the known hospital filters turns the result into an
                    // empty list.
                    if (AppState.getInstance().doctorFilters != null) {
                        if (!"".equals(hospitalId)) {
                            boolean hospitalFound = false;
                            Filters filters = AppState.getInstance().doctorFilters;
                            if (filters != null && filters.hospital != null) {
                                for (HospitalFilter hospitalFilter : AppState.getInstance().doctorFilters.hospital) {
                                    if (hospitalFilter.id.equals(hospitalId))
                                        hospitalFound = true;
                                }
                            }
                            if (!hospitalFound) newDoctors = new ArrayList<>();
                        }
                    }
                    List<String> quals = finalQuals;
                    // This is the same list object that was passed to the request. Removing the
                    // placeholder restores its content from when it was recorded, so the
                    // comparison with recentSearch can succeed.
                    if (quals.contains(""))
                        quals.remove("");
                    DoctorListSearchInfo searchInfo = new DoctorListSearchInfo(
                            finalType, quals,
                            finalProfessionIds, hospitalId, finalSearch, finalIsMale);
                    // Ответ применяется, только если он относится к последнему поиску
                    if (AppState.getInstance().views.recentSearch.equals(searchInfo)) {
                        // extra_update merges the answer through updateDoctors. Any other mode
                        // replaces the list, sorts it by Doctor's natural order, marks the DOCTORS
                        // group updated and notifies DOCTOR_LIST.
                        if (extraMode != null && extraMode.equals("extra_update")) {
                            AppState.getInstance().updateDoctors(newDoctors);
                        } else {
                            final AppState state = AppState.getInstance();
                            state.doctors = newDoctors;
                            Collections.sort(state.doctors);

                            state.updateFlags.setGroupState(AppState.FieldGroup.DOCTORS, true);
                            state.notifyObservers(AppState.StateEvent.DOCTOR_LIST, null);
                        }
                        final ApiRequests requests = new ApiRequests(DoctorListRequest.this.context);
                        // Userpics are requested for the whole list in AppState after the update,
                        // not only for the doctors in this answer.
                        for (Doctor doctor : AppState.getInstance().doctors) {
                            requests.requestUserpicById(doctor.id);
                        }
                    }
                }
            });
        }
    }
}
