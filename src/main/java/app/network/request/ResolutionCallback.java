/*
 * Merges one page of a doctor's resolutions into the cached FullDoctor's list. It then notifies
 * observers with DOCTOR_RESOLUTION_LIST and the doctor id.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;

public class ResolutionCallback extends ApiCallback<ResolutionHolder> {
    public final String doctorId;
    public final int page;

    public ResolutionCallback(ResolutionListHandler handler, Context context, String tag, String doctorId, int page) {
        super(context, tag);
        this.doctorId = doctorId;
        this.page = page;
    }

    @Override
    public void onSuccessResponse(Response<ResolutionHolder> response, Intent broadcastIntent) {
        AppState state = AppState.getInstance();
        String doctorId = this.doctorId;
        List<ResolutionHolder.Resolution> resolutions = response.body().resolution;
        int page = this.page;
        FullDoctor doctor = state.getFullDoctor(doctorId);
        // When the doctor is not cached, the page is dropped and no event is sent.
        if (doctor != null) {
            // Overwrite entries already loaded for this page, append the rest
            for (int i = 0; i < resolutions.size(); i++) {
                int pageSize = ResolutionHolder.Resolution.RESOLUTION_PAGE_SIZE;
                // Example: with a page size of 10 and a first page index of 1, page 3 places item
                // i at 20 + i. If fewer than 20 items are cached, add appends instead, so item i
                // lands right after whatever is already in the list.
                int indexBase = (page - ResolutionHolder.Resolution.FIRST_PAGE_INDEX) * pageSize;
                int index = indexBase + i;
                if (doctor.resolutions.size() > index) {
                    doctor.resolutions.set(index, resolutions.get(i));
                } else {
                    doctor.resolutions.add(resolutions.get(i));
                }
            }

            Bundle data = ViewUtils.bundleOf("extra_id", doctorId);
            state.notifyObservers(AppState.StateEvent.DOCTOR_RESOLUTION_LIST, data);
        }
    }
}
