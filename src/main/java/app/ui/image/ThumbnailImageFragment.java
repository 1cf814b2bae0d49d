package app.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.chat.call.ImageDialogFragment;
import app.doctor.data.AppState;

/**
 * Shows a certificate image dialog fed from the shared state's certificateImage weak reference. It
 * listens to AppState only while attached. On the certificate event it marks the dialog empty if
 * there is no bitmap, then redraws through setupContent.
 */
public class ThumbnailImageFragment extends ImageDialogFragment implements AppState.StateListener {

    public Bitmap bitmap;

    @Override
    public void onStateChanged(AppState.StateEvent stateEvent, Bundle extras) {
        switch (stateEvent) {
            case TEMP_CERTIFICATE:
                WeakReference<Bitmap> thumbnailWeak = AppState.getInstance().views.certificateImage;
                // A null reference and a cleared one both count as no image.
                Bitmap thumbnail = thumbnailWeak != null ? thumbnailWeak.get() : null;
                if (thumbnail == null) {
                    // setupContent still runs afterwards and passes the null bitmap to showImage.
                    showEmpty = true;
                }
                setupContent();
                break;
        }
    }

    @Override
    public void setupContent() {
        WeakReference<Bitmap> thumbnailWeak = AppState.getInstance().views.certificateImage;
        bitmap = thumbnailWeak != null ? thumbnailWeak.get() : null;
        showImage(bitmap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach is paired with removal on detach, so the shared listener list does
        // not keep this fragment after detach.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

}
