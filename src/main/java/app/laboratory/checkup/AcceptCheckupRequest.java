/*
 * Sends the accept-checkup call for a chat. The chat, checkup offer and laboratory ids are read
 * from the argument bundle, and the call is queued with AcceptCheckupCallback.
 */
package app.laboratory.checkup;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.network.request.BaseRequest;

public class AcceptCheckupRequest extends BaseRequest {
    public AcceptCheckupRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle args) {
        // Bundle.getString returns null for a missing key, and such nulls are passed on to the
        // service unchanged.
        String chatId = args.getString("id");
        String checkupOfferId = args.getString("checkup_id");
        String laboratoryId = args.getString("laboratory_id");
        Call<SimpleResponse> req = service.acceptCheckup(chatId, checkupOfferId, laboratoryId);
        // enqueue runs the call asynchronously; handle returns before any reply arrives.
        req.enqueue(new AcceptCheckupCallback(this, context, null));
    }
}
