/*
 * Fragment that shows one image with a progress bar and an optional empty-state text. Subclasses
 * start loading in setupContent and report the result through showImage. The showEmpty flag is
 * saved under "empty" and restored in onCreateView before setupContent runs, so it survives
 * recreation.
 */
package app.chat.call;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.valvator.meltetra.R;

public abstract class ImageDialogFragment extends BaseCallFragment {

    public ImageView imageView;

    public ProgressBar progressBar;
    public boolean showEmpty = false;
    public TextView emptyView;

    /**
     * The spinner is hidden once a bitmap arrives or showEmpty is set. A null bitmap with
     * showEmpty false leaves the spinner visible and clears the image, while a null bitmap with
     * showEmpty true hides the spinner and shows the empty text.
     */
    public void showImage(final Bitmap bitmap) {
        if (bitmap != null || showEmpty) {
            progressBar.setVisibility(View.GONE);
        }
        if (showEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_dialog, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.image_fragment_image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.image_progress_bar);
        emptyView = (TextView) rootView.findViewById(R.id.image_fragment_empty);
        if (savedInstanceState != null) {
            // The flag is restored before setupContent, so a subclass reading showEmpty there sees
            // the saved value.
            showEmpty = savedInstanceState.getBoolean("empty", false);
        }
        setupContent();

        // Passes the image toolbar title as a string resource id.
        notifyCallAction(R.string.image_toolbar_title);
        return rootView;
    }

    public abstract void setupContent();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreateView.
        outState.putBoolean("empty", showEmpty);
        super.onSaveInstanceState(outState);
    }
}
