/*
 * Fetches a conclusion by id and attaches it to each chat message in the consultation state that
 * announced that conclusion. It notifies the chat store's observers once for every message whose
 * conclusion changed. The callback mutates the shared AppState chat items in place.
 */
package app.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.ConclusionHolder;
import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

public class ConclusionHandler extends BaseRequest {

    public ConclusionHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        // Final so that the anonymous callback can capture it.
        final String conclusionId = extra.getString("id");

        service.conclusions(conclusionId).enqueue(
                new ApiCallback<ConclusionHolder>(context, null) {
            @Override
            public void onSuccessResponse(Response<ConclusionHolder> response, Intent extra) {
                // The requested id is copied onto the body, so the match below and the observer
                // argument both use it.
                response.body().conclusionId = conclusionId;

                ChatState cs = AppState.getInstance().consultState;
                ConclusionHolder conclusion = response.body();
                List<ChatItem> items = cs.messages;

                // If no messages are loaded yet, nothing is updated and no event fires.
                if (items != null) {
                    for (ChatItem item : items) {
                        // Matches only new_conclusion_added items for this id. Items already
                        // holding an equal conclusion, as judged by ConclusionHolder.equals, are
                        // skipped, so refetching unchanged data fires no event.
                        if (item.action.equals("new_conclusion_added") && item.objectId.equals(conclusion.conclusionId)
                            && !conclusion.equals(item.conclusion)) {

                            item.conclusion = conclusion;
                            Bundle args = new Bundle();
                            args.putString("extra_id", conclusion.conclusionId);
                            cs.store.notifyObservers(AppState.StateEvent.TEMP_NEW_CONCLUSION, args);
                        }
                    }
                }
            }
        });
    }
}
