/*
 * Routes a laboratory-list reply back to the request object that sent it. The reply is first
 * checked against the current search text. The mode and full-list mode captured when the request
 * was sent then pick which handler on the owner applies the data.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryInfoHolder;

import app.doctor.data.AppState;
import app.net.ApiCallback;

public class LaboratoryListCallback extends ApiCallback<LaboratoryInfoHolder> {
    public final LaboratoryListRequest owner;
    /**
     * Search text as sent with the request. It is compared on arrival so that replies to an
     * outdated search can be discarded.
     */
    public final String search;
    public final String mode;
    public final String fullListMode;

    public LaboratoryListCallback(LaboratoryListRequest owner, Context context, String networkId,
                                  String search, String mode, String fullListMode) {
        super(context, networkId);
        this.owner = owner;
        this.search = search;
        this.mode = mode;
        this.fullListMode = fullListMode;
    }

    @Override
    public void onSuccessResponse(Response<LaboratoryInfoHolder> response, Intent intent) {
        // Without checkup info there is nothing to update, so the reply is dropped before the
        // search check.
        if (AppState.getInstance().consultState.checkupInfo == null) return;
        String selectedPartner =
                AppState.getInstance().consultState.checkupInfo.searchText;
        // ответ игнорируется, если поиск не совпадает с текущим
        if ((selectedPartner != null || search != null) && (search == null || !search.equals(selectedPartner))) {
            // For example, with search "lab": current text "lab" passes, while current text null
            // returns here. With search null: current text "lab" returns, and current text null
            // passes.
            return;
        }


        // A mode or full-list mode that matches no case falls through, and the reply is dropped
        // silently.
        switch (mode) {
            case "mode_short_list": owner.handleShortList(response); break;
            case "mode_single": owner.handleSingleLaboratory(response); break;
            case "mode_full_list": {
                switch (fullListMode) {
                    case "full_list_get": owner.handleFullListGet(response); break;
                    case "full_list_update": owner.handleFullListUpdate(response); break;
                }
                break;
            }
        }
    }
}
