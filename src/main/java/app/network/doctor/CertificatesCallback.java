/*
 * Handles the certificate list for one doctor. It stores the list on the doctor's FullDoctor in
 * AppState, then requests an image for each of that doctor's certificates that has no bitmap yet,
 * and finally tags the outgoing broadcast with the doctor id.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;

import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Certificate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.CertificatesHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;

public class CertificatesCallback extends ApiCallback<CertificatesHolder> {
    private final CertificatesRequest owner;
    private final String doctorId;

    public CertificatesCallback(CertificatesRequest onwer, Context context, String action, String doctorId) {
        super(context, action);
        this.owner = onwer;
        this.doctorId = doctorId;
    }

    @Override
    public void onSuccessResponse(Response<CertificatesHolder> response, Intent broadcast) {
        List<Certificate> certificates = response.body().certs;
        FullDoctor fullDoctor = AppState.getInstance().getFullDoctor(doctorId);
        // The list is kept only when both the response list and the loaded doctor exist; otherwise
        // the doctor's current certificates stay unchanged.
        if (certificates != null && fullDoctor != null)
            AppState.getInstance().setCertificates(fullDoctor, certificates);
        final ApiRequests requests = new ApiRequests(owner.context);
        // The doctor is looked up again after the update, so the loop below iterates over the list
        // that was just stored.
        final FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        if (doctor != null) {
            // Загружаем изображения сертификатов, которых ещё нет
            for (Certificate certificate : doctor.certificates) {
                if (certificate.getBitmap() == null) {
                    // Each missing image is requested with the download_to_doctor mode and the
                    // value avatar as its size.
                    requests.showCert(doctorId, certificate.name, "avatar", "download_to_doctor");
                }
            }
        }
        broadcast.putExtra("doctor_id", doctorId);
    }
}
