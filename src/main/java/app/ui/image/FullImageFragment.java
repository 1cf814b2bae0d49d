/*
 * Shows a full-size image dialog fed from the shared state's dialogImage weak reference. It
 * listens to AppState only while attached. On the image event it marks the dialog empty if there
 * is no bitmap, then redraws through setupContent.
 */
package app.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.chat.call.ImageDialogFragment;
import app.doctor.data.AppState;

public class FullImageFragment extends ImageDialogFragment implements AppState.StateListener {

    public Bitmap bitmap;

    @Override
    public void onStateChanged(AppState.StateEvent stateEvent, Bundle extras) {
        switch (stateEvent) {
            case TEMP_DIALOG_IMAGE:
                WeakReference<Bitmap> fullWeak = AppState.getInstance().views.dialogImage;
                // A null reference and a cleared one both count as no image.
                Bitmap full = fullWeak != null ? fullWeak.get() : null;
                if (full == null) {
                    // setupContent still runs afterwards and passes the null bitmap on to
                    // showImage.
                    showEmpty = true;
                }
                setupContent();
                break;
        }
    }

    @Override
    public void setupContent() {
        WeakReference<Bitmap> fullWeak = AppState.getInstance().views.dialogImage;
        // Holds a strong reference to whatever the weak reference still yields.
        bitmap = fullWeak != null ? fullWeak.get() : null;
        showImage(bitmap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach is paired with removal on detach, so the shared listener list does
        // not keep this fragment once it leaves.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
