/*
 * Completes a medicine list download by clearing the notification. On status 200 it writes the
 * body to Downloads as a PDF named from a localized prefix and the record id. Other status codes
 * end with no file and no dialog. Read or save errors and network failures show an info dialog.
 * The handler is used only for its Context.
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

public class MedicineListCallback implements Callback<ResponseBody> {

    public final String recordId;

    public final DownloadMedicineListHandler handler;

    public MedicineListCallback(DownloadMedicineListHandler handler, String recordId) {
        this.handler = handler;
        this.recordId = recordId;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // Cancelled before the status check, so the notification also clears on error codes.
        NotificationHelper.cancelNotification(handler.context);

        if (response.code() == 200) {
            try {
                // The extension is always .pdf; for record id 7 the name is the medications prefix
                // followed by "_7.pdf".
                String fileName = handler.context.getString(R.string.medications_filename_prefix)
                        + "_" + recordId + ".pdf";
                AgeFormatter.saveFileToDownloads(handler.context, response.body().bytes(), fileName);
            } catch (IOException e) {
                InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString
                        (R.string.cant_create_new_file), handler.context.getString(R.string.dialog_activity_ok));
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // The notification is cleared on transport failure too, before the fail_network dialog is
        // shown.
        NotificationHelper.cancelNotification(handler.context);
        InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString
                (R.string.fail_network), handler.context.getString(R.string.dialog_activity_ok));
    }
}
