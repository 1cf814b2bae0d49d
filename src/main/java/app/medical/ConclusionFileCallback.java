/*
 * Receives the raw body of a conclusion download started by DownloadConclusionHandler and first
 * dismisses the notification. It then builds a file name from a localized prefix, the conclusion
 * id and an extension, and saves the bytes to Downloads. The handler supplies the Context for
 * strings, the notification and dialogs. Read errors and network failures are reported through an
 * info dialog.
 */
package app.medical;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AgeFormatter;
import app.format.NotificationHelper;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class ConclusionFileCallback implements Callback<ResponseBody> {
    /**
     * Only its context field is used here.
     */
    public final DownloadConclusionHandler handler;
    /**
     * Requested extension without a leading dot, or null for the default PDF naming.
     */
    public final String extension;
    public final String conclusionId;

    public ConclusionFileCallback(DownloadConclusionHandler handler, String extension, String conclusionId) {
        this.handler = handler;
        this.extension = extension;
        this.conclusionId = conclusionId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String prefix;
        String ext;
        // Cancelled before the status check, so the notification goes away even when nothing is
        // saved.
        NotificationHelper.cancelNotification(handler.context);

        // Only status 200 saves a file; other codes end silently.
        if (response.code() == 200) {
            try {
                // A null extension gives the conclusion prefix and .pdf, "p7s" gives the ecp
                // prefix and .p7s, and any other value gives the default prefix with that value as
                // the extension. For example, extension p7s and id 42 yield the ecp prefix
                // followed by "_42.p7s".
                if (extension == null) {
                    prefix = handler.context.getString(R.string.conclusion_filename_prefix);
                    ext = ".pdf";
                }
                else if (extension.equals("p7s")){
                    prefix = handler.context.getString(R.string.ecp_filename_prefix);
                    ext = "."+extension;
                }
                else {
                    ext = "."+extension;
                    prefix = handler.context.getString(R.string.default_filename_prefix);
                }
                String fileName = prefix + "_" + conclusionId + ext;
                // bytes() reads the whole body into memory; an IOException raised anywhere in this
                // block shows the cant_create_new_file dialog instead.
                AgeFormatter.saveFileToDownloads(handler.context, response.body().bytes(), fileName);
            } catch (IOException e) {
                InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString
                                (R.string.cant_create_new_file), handler.context.getString(R.string.dialog_activity_ok));
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Transport failures also clear the notification before the fail_network dialog is shown.
        NotificationHelper.cancelNotification(handler.context);
        InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString
                (R.string.fail_network), handler.context.getString(R.string.dialog_activity_ok));
    }
}
