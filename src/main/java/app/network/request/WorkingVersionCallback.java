/*
 * Handles the server's working-version reply. It always registers the device for push first, then
 * compares the built-in version 2.13 with the server's version. If the server's version is newer,
 * it starts WorkingVersionActivity in a new task with the message, button texts and download uri.
 * Otherwise it sets AppState.pendingLoad, and handleFailure does nothing.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.WorkingVersionActivity;
import ru.valvator.doctor.utils.pojo.okhttp.WorkingVersionInfo;
import ru.valvator.meltetra.R;

public class WorkingVersionCallback extends ApiCallback<WorkingVersionInfo> {

    public final WorkingVersionRequest request;

    public WorkingVersionCallback(WorkingVersionRequest request, Context context, String filterName) {
        super(context, filterName);
        this.request = request;
    }

    @Override
    public void onSuccessResponse(Response<WorkingVersionInfo> response, Intent localIntent) {
        ApiRequests apiRequests = new ApiRequests(request.context);
        apiRequests.registerPushDevice();
        // The server reports a newer version than this build: offer the update
        if (compareVersions("2.13", response.body().version) < 0) {
            final Intent intent = new Intent(request.context, WorkingVersionActivity.class);
            // request.context is a plain Context, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Falls back to the bundled version_message string when the server sends no message.
            intent.putExtra("extra_message", response.body().message == null ? request.context.getString(R.string.version_message) : response.body().message);
            intent.putExtra("extra_yes_message", request.context.getString(R.string.version_message_download));
            intent.putExtra("extra_no_message", request.context.getString(R.string.version_message_cancel));
            intent.putExtra("extra_uri", response.body().url);

            request.context.startActivity(intent);
        } else {
            AppState.getInstance().pendingLoad = true;
        }
    }

    @Override
    public void handleFailure(Intent localIntent, Throwable error) {

    }

    /**
     * Compares dot-separated versions part by part as numbers, so "2.9" is older than "2.13".
     */
    public static int compareVersions(String version, String other) {
        // Parts missing on the shorter side count as 0, so 2.13 against 2.13.0 returns 0. A part
        // that is not a number makes Integer.parseInt throw NumberFormatException.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) return Integer.compare(part, otherPart);
        }
        return 0;
    }
}
