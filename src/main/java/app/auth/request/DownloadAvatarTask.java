/*
 * Starts avatar downloads. A bundle with "id" fetches that doctor's avatar at the given size
 * through DoctorAvatarCallback; a bundle without it fetches the user's own avatar through
 * AvatarDownloadCallback. The static pendingIds list, shared with DoctorAvatarCallback, stops
 * duplicate doctor downloads.
 */
package app.auth.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.meltetra.R;

import app.network.request.BaseRequest;

public class DownloadAvatarTask extends BaseRequest {

    public static final List<String> pendingIds = new CopyOnWriteArrayList<>();
    /**
     * Decoded once per task from a bundled drawable, and used by DoctorAvatarCallback when a
     * doctor's avatar can't be decoded or read.
     */
    public Bitmap defaultAvatar =
            BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_time);

    public DownloadAvatarTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        if(data == null)
            return;

        Call<ResponseBody> call;
        if(data.containsKey("id")) {
            final String id = data.getString("id");
            final String size = data.getString("size");
            // An id already in pendingIds is skipped, so two requests for the same doctor made
            // before the first answer produce only one call.
            if(!pendingIds.contains(id)) {
                pendingIds.add(id);
                call = service.downloadDoctorAvatar(id, size);
                call.enqueue(new DoctorAvatarCallback(this, id));
            }

        } else {
            final String size = data.getString("size");
            call = service.downloadAvatar(size);

            //after loading server response:
            call.enqueue(new AvatarDownloadCallback(this));
        }
    }
}
