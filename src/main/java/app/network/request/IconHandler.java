/*
 * Fetches an extension icon by name from the images path. The extra_mode bundle value decides
 * whether the response goes to the chat callback or the document callback, together with the
 * target id.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class IconHandler extends BaseRequest {

    public IconHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String id = bundle.getString("id");
        String iconName = bundle.getString("icon");
        String extra = bundle.getString("extra_mode");
        // No request is sent when extra_mode is missing or is anything other than extra_chat or
        // extra_document. Both modes request the same path and differ only in where the decoded
        // bitmap ends up.
        if (extra != null) {
            Call<ResponseBody> call;
            switch (extra) {
                case "extra_chat":
                    call = service.getIcon("/images/default/extensions/" + iconName);
                    call.enqueue(new ChatIconCallback(this, id));
                    break;
                case "extra_document":
                    call = service.getIcon("/images/default/extensions/" + iconName);
                    call.enqueue(new DocumentIconCallback(this, id));
                    break;
            }
        }
    }
}
