/*
 * Downloads a certificate file by id, name and size, then routes the bytes by a mode string. In
 * download_to_save mode the bytes are written to the device's downloads, with a notification and a
 * local broadcast. In download_to_doctor and download_to_show_temp modes they are decoded into a
 * Bitmap and stored in AppState. downloadCert starts each request with a DownloadCallback. The
 * static downloadingCerts set keeps only one download_to_doctor request per name in flight, and
 * retriedCerts lets a name repeat once after an SSL failure through RetryRunnable, which calls
 * downloadCert again with the same arguments.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLException;

import app.doctor.data.AppState;
import app.format.NotificationHelper;
import app.media.image.BitmapDecodeTask;
import app.network.request.BaseRequest;

import app.util.AgeFormatter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;

public class CertificateDownloader extends BaseRequest {
    /**
     * Names with a download_to_doctor request in flight. The set is static, so every instance
     * shares it, and a name leaves it when its callback receives an answer or a failure.
     */
    public static final Set<String> downloadingCerts = new HashSet<>();

    /** Names whose download has already been repeated once after an SSL error. */
    private final Set<String> retriedCerts = new HashSet<>();

    public CertificateDownloader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        // All four values are read from the bundle as strings; mode must be non-null because
        // downloadCert calls equals on it.
        downloadCert(parameters.getString("id"), parameters.getString("name"),
                parameters.getString("size"), parameters.getString("extra_mode"));
    }

    public final void downloadCert(final String id, final String title, final String size, final String mode) {
        // A request is skipped only when the mode is download_to_doctor and the name is already in
        // flight; save and temp-show requests always go out, even for a name being fetched for a
        // doctor.
        if (!downloadingCerts.contains(title) || !mode.equals("download_to_doctor")) {
            if (mode.equals("download_to_doctor")) downloadingCerts.add(title);
            if (mode.equals("download_to_save"))
                NotificationHelper.showNotification(context, title);
            // The callback keeps id and size as well as name and mode, so that a retry can repeat
            // exactly the same request.
            service.downloadCert(id, title, size).enqueue(new DownloadCallback(this, title, mode, id, size));
        }
    }

    public class DownloadCallback implements Callback<ResponseBody> {
        private final CertificateDownloader downloader;
        private final String name;
        private final String mode;
        private final String id;
        private final String size;

        public DownloadCallback(CertificateDownloader downloader, String name, String mode, String id, String size) {
            this.downloader = downloader;
            this.name = name;
            this.mode = mode;
            this.id = id;
            this.size = size;
        }

        @Override
        public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
            // The in-flight mark is cleared before the status is checked, so a non-200 answer or a
            // null body also frees the name for a later request.
            if (mode.equals("download_to_doctor"))
                downloadingCerts.remove(name);
            // Any answer ends a retry chain, so a later SSL failure for this name may be retried
            // again.
            retriedCerts.remove(name);
            try {
                if (response.code() == 200 && response.body() != null) {
                    if (mode.equals("download_to_save")) {
                        NotificationHelper.cancelNotification(context);
                        AgeFormatter.saveFileToDownloads(downloader.context, response.body().bytes(), name);
                        final Intent intent = new Intent();
                        intent.setAction("ru.valvator.mobidoctor.meltetra.filter.save_cert_to_memory");
                        LocalBroadcastManager.getInstance(downloader.context).sendBroadcast(intent);
                    } else {
                        // bytes() reads the whole body into memory; the task decodes it and hands
                        // the result to onBitmapDecoded.
                        new BitmapDownloadTask(this).execute(response.body().bytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(final Call<ResponseBody> call, final Throwable t) {
            if (mode.equals("download_to_doctor"))
                downloadingCerts.remove(name);
            // При ошибке SSL повторяем загрузку
            if (t instanceof SSLException && retriedCerts.add(name)) {
                // The retry is posted to a Handler on the calling thread's Looper, so downloadCert
                // runs after this callback has returned rather than inside it.
                new Handler().post(new RetryRunnable(this));
            } else {
                retriedCerts.remove(name);
                if (mode.equals("download_to_save"))
                    NotificationHelper.cancelNotification(context);
            }
        }

        public class RetryRunnable implements Runnable {
            private final DownloadCallback callback;

            public RetryRunnable(DownloadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                downloadCert(callback.id, callback.name, callback.size, callback.mode);
            }
        }

        public class BitmapDownloadTask extends BitmapDecodeTask {
            private final DownloadCallback callback;

            public BitmapDownloadTask(DownloadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onBitmapDecoded(Bitmap bitmap) {
                // Only the two image modes act here; any other mode leaves the decoded bitmap
                // unused. For download_to_doctor the image is dropped if AppState holds no
                // FullDoctor with this id.
                switch (callback.mode) {
                    case "download_to_doctor":
                        final FullDoctor fullDoctor = AppState.getInstance().getFullDoctor(callback.id);
                        if (fullDoctor != null) {
                            AppState.getInstance().setCertificateImage(fullDoctor, callback.name, bitmap);
                        }
                        break;

                    case "download_to_show_temp":
                        AppState.getInstance().views.setCertificateImage(bitmap);
                        break;
                }
            }
        }
    }
}
