/*
 * Finishes a download_to_save request. It first cancels the progress notification, then on a 200
 * response passes the body bytes and file name to AgeFormatter.saveFileToDownloads, and finally
 * sends the save-attachment broadcast. Cancellation and broadcast also run for non-200 codes and
 * for network failures, so listeners hear of every attempt.
 */
package app.call.request;

import app.util.AgeFormatter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.format.NotificationHelper;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class SaveAttachmentCallback implements Callback<ResponseBody> {

    public final AttachmentDownloadAction action;
    public final String fileName;

    public SaveAttachmentCallback(AttachmentDownloadAction action, String fileName) {
        this.action = action;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        NotificationHelper.cancelNotification(action.context);

        switch (response.code()) {
            case 200: {
                try {
                    // An IOException while reading the body or saving shows the cannot-create-file
                    // dialog; the broadcast below still follows.
                    AgeFormatter.saveFileToDownloads(action.context, response.body().bytes(), fileName);
                } catch (IOException e) {
                    InfoDialogActivity.startIfAllowed(action.context, action.context.getString(R.string.cant_create_new_file), action.context.getString(R.string.dialog_activity_ok));
                }
                break;
            }
        }
        action.sendSaveAttachmentBroadcast();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        NotificationHelper.cancelNotification(action.context);
        action.sendSaveAttachmentBroadcast();
    }
}
