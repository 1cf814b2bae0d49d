/*
 * Finishes an avatar upload in step with the shared PendingFileCleaner. Before the call it clears
 * the cleaner's deferral and calls deleteFile if the cleaner's deleted flag is set. On success it
 * decodes the chosen image locally as the new avatar, falling back to a server fetch, and then
 * calls deleteIfUnused on the cleaner.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

import app.data.ApiRequests;
import app.media.image.AvatarDecodeTask;
import app.media.image.PendingFileCleaner;
import app.net.ApiCallback;

public class UpdateAvatarCallback extends ApiCallback<SimpleResponse> {

    public final UpdateAvatarTask task;
    public final Uri imageUri;

    public UpdateAvatarCallback(UpdateAvatarTask task, Context context,
                                String actionFilter, Uri imageUri) {
        super(context, actionFilter);
        this.task = task;
        this.imageUri = imageUri;
    }

    @Override
    public void onBeforeCall(Call<SimpleResponse> call, Intent broadcastIntent) {
        PendingFileCleaner cleaner = PendingFileCleaner.instance;
        cleaner.deleteDeferred = false;
        if (cleaner.deleted) {
            cleaner.deleteFile();
        }
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent broadcastIntent) {
        try {
            //декодируем файл в отдельном потоке
            new AvatarDecodeTask() {}.execute(task.context.getApplicationContext().
                    getContentResolver().openInputStream(imageUri));
        } catch (SecurityException | FileNotFoundException e) {
            // Used when the image URI can no longer be opened or read: the user picture is
            // requested from the server instead.
            new ApiRequests(task.context).requestUserpic();
        }
        PendingFileCleaner.instance.deleteIfUnused();
    }
}
