/*
 * Requests the medicine list document for a record id and hands the response to
 * MedicineListCallback, which saves it as a PDF in Downloads.
 */
package app.medical;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class DownloadMedicineListHandler extends BaseRequest {
    public DownloadMedicineListHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        String recordId = extra.getString("id");
        Call<ResponseBody> medicineListCall = service.downloadMedicineList(recordId);

        // The record id also goes to the callback because it forms part of the saved file name.
        medicineListCall.enqueue(new MedicineListCallback(this, recordId));
    }
}
