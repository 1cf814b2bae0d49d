/*
 * Builds a laboratory-list query from bundle arguments and holds the handlers that apply the reply
 * to the consultation's checkup info. handle reads the location, filter, paging and search values,
 * then queues the call with a callback that remembers the search text and both modes. Once a reply
 * passes the callback's search check, the callback invokes one of the four handlers here. The
 * short-list and single handlers update checkup info fields and notify observers themselves. The
 * two full-list handlers pass the list to checkup info methods instead.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryInfoHolder;

import app.doctor.data.AppState;
import app.doctor.data.CheckupInfo;
import app.network.request.BaseRequest;

public class LaboratoryListRequest extends BaseRequest {
    public LaboratoryListRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        // mode and full_list_mode are never sent to the server; they only choose which handler
        // receives the reply.
        String mode = args.getString("mode");
        String fullListMode = args.getString("full_list_mode");

        String id = args.getString("id");
        String city = args.getString("city");
        ArrayList<String> partners = args.getStringArrayList("partner[]");
        String start = args.getString("start");
        String length = args.getString("length");
        String search = args.getString("search");
        String schedule = args.getString("schedule");
        Call<LaboratoryInfoHolder> req =
                service.getLaboratoryList(id, city, partners, start, length, search, schedule);
        // search is also handed to the callback, so a reply can be matched against the search text
        // current when it arrives.
        req.enqueue(new LaboratoryListCallback(this, context, null, search, mode, fullListMode));
    }

    public final void handleShortList(Response<LaboratoryInfoHolder> response) {
        if (AppState.getInstance().consultState.checkupInfo != null) {
            CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
            List<Laboratory> laboratories = response.body().laboratories;
            // The stored list is replaced only when it differs from the reply, so an identical
            // repeated reply sends no event.
            if (checkupInfo.laboratories == null || !checkupInfo.laboratories.equals(laboratories)) {
                checkupInfo.laboratories = laboratories;
                // проставляем координаты
                for (Laboratory laboratory : checkupInfo.laboratories) {
                    // coordinates are split on a comma into latitude then longitude; "55.75,37.61"
                    // gives latitude 55.75 and longitude 37.61.
                    String[] coords = laboratory.coordinates.split(",");
                    laboratory.latitude = Double.valueOf(coords[0]);
                    laboratory.longitude = Double.valueOf(coords[1]);
                }
                checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SHORT_LABORATORY_LIST, null);
            }
        }
    }

    public final void handleSingleLaboratory(Response<LaboratoryInfoHolder> response) {
        // помещаем первую лабораторию в checkupInfo.highlightedLaboratory
        if (AppState.getInstance().consultState.checkupInfo != null && !response.body().laboratories.isEmpty()) {
            CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
            checkupInfo.highlightedLaboratory = response.body().laboratories.get(0);
            checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SELECTED_LABORATORY_FULL_INFO, null);
        }
    }

    public final void handleFullListGet(Response<LaboratoryInfoHolder> response) {
        // Replaces the shown laboratories with the reply; any observer notification is up to
        // setShownLaboratories.
        AppState.getInstance().consultState.checkupInfo
                .setShownLaboratories(response.body().laboratories);
    }

    public final void handleFullListUpdate(Response<LaboratoryInfoHolder> response) {
        // Adds the reply to the laboratories already shown instead of replacing them; any
        // notification is up to appendLaboratories.
        AppState.getInstance().consultState.checkupInfo
                .appendLaboratories(response.body().laboratories);
    }
}
