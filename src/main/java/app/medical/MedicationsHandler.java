/*
 * Fetches the medications for a conclusion id and stores them on each chat message in the
 * consultation state that announced that conclusion. It fires TEMP_NEW_MEDICATIONS on the chat
 * store once per matching message. No equality check is made, so every successful fetch notifies
 * again.
 */
package app.medical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicationsHolder;
import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

public class MedicationsHandler extends BaseRequest {

    public MedicationsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        // Final so that the anonymous callback can capture it.
        final String conclusionId = extra.getString("id");

        service.medications(conclusionId).enqueue(
                new ApiCallback<MedicationsHolder>(context, null) {
            @Override
            public void onSuccessResponse(Response<MedicationsHolder> response, Intent extra) {
                // Stamps the requested id onto the body so that the match and the extra_id
                // argument both use it.
                response.body().conclusionId = conclusionId;

                ChatState cs = AppState.getInstance().consultState;
                MedicationsHolder medications = response.body();
                List<ChatItem> items = cs.messages;

                if (items != null) {
                    for (ChatItem item : items) {
                        // Every new_conclusion_added item for this id receives the same holder
                        // instance; two such items mean two notifications.
                        if (item.action.equals("new_conclusion_added") && item.objectId.equals(medications.conclusionId)) {
                            item.medications = medications;
                            Bundle args = new Bundle();
                            args.putString("extra_id", medications.conclusionId);
                            cs.store.notifyObservers(AppState.StateEvent.TEMP_NEW_MEDICATIONS, args);
                        }
                    }
                }
            }
        });

    }
}
