/*
 * Uploads a new avatar from the URI in the bundle. The file must pass
 * AgeFormatter.isFileSizeAllowed and must yield multipart parts from
 * AgeFormatter.buildUploadPartsFromUri. Otherwise nothing is sent, and a failed part build shows a
 * cannot-create-request dialog.
 */
package app.auth.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import okhttp3.RequestBody;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

import app.util.AgeFormatter;
import app.media.image.PendingFileCleaner;
import app.network.request.BaseRequest;

public class UpdateAvatarTask extends BaseRequest {

    public UpdateAvatarTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final Uri filepath = data.getParcelable("filepath");
        final String deletePath = data.getString("extra_delete_path");

        // A file that fails the size check is dropped here with no dialog.
        if (AgeFormatter.isFileSizeAllowed(context, filepath)) {

            Map<String, RequestBody> partMap = AgeFormatter.buildUploadPartsFromUri(context, filepath, deletePath);
            if (partMap == null) {
                InfoDialogActivity.startIfAllowed(context, context.getString(R.string.cannot_create_request),
                        context.getString(R.string.dialog_activity_ok));

            } else {
                //hold pending job and prevent image from cleaning
                PendingFileCleaner.instance.deleteDeferred = true;

                // The deferral flag set just above is cleared again in
                // UpdateAvatarCallback.onBeforeCall. The URI goes to the callback so the uploaded
                // image can be decoded locally on success.
                service.updateAvatar(partMap)
                        .enqueue(new UpdateAvatarCallback(
                                this, context,
                                "ru.valvator.mobidoctor.meltetra.filter.update_avatar",
                                filepath));
            }
        }
    }
}
