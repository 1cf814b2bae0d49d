/*
 * Shows one image full-screen, fetched by id through ApiRequests. Both launchers put extra_id and
 * extra_name into the intent, and only start adds extra_certificate. On the first creation
 * onCreate reads that flag to choose both the download call and the fragment that displays the
 * result. The download is started only then, because a restored fragment reads the image already
 * kept in the app state. Picker callbacks set the toolbar title, either from a string or from a
 * resource id.
 */
package ru.valvator.doctor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.data.ApiRequests;
import app.ui.image.FullImageFragment;
import app.ui.image.ImageBackClickListener;
import app.ui.image.ThumbnailImageFragment;

import ru.valvator.meltetra.R;

/**
 * Full-screen view of one image. A doctor's certificate (start) is downloaded into the
 * certificate image of the app state and shown by ThumbnailImageFragment; a chat attachment or
 * document (open) is downloaded as a preview and shown by FullImageFragment.
 */
public class ImageActivity extends BaseActivity implements PickerListener {

    /**
     * Built by the field initializer, so the download in onCreate can use it before any fragment
     * exists.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    public Toolbar toolbar;

    /**
     * Opens the certificate named name of the doctor doctorId.
     */
    public static void start(Context context, String doctorId, String name) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("extra_id", doctorId);
        intent.putExtra("extra_name", name);
        // This flag is the only difference from open. When it is absent, onCreate reads false and
        // takes the attachment path.
        intent.putExtra("extra_certificate", true);
        context.startActivity(intent);
    }

    /**
     * Opens the attachment or document with the given id.
     */
    public static void open(Context context, String id, String name) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_name", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new ImageBackClickListener(this));

        // On recreation the fragment manager restores the fragment, which reads the image kept in
        // the app state.
        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra("extra_id");
            // The name is used only by showCert; the attachment path needs just the id.
            String name = getIntent().getStringExtra("extra_name");
            Fragment fragment;
            if (getIntent().getBooleanExtra("extra_certificate", false)) {
                // The download starts before the fragment is committed, so it is already running
                // when the fragment attaches.
                presenter.showCert(id, name, "original", "download_to_show_temp");
                fragment = new ThumbnailImageFragment();
            } else {
                presenter.showRequestAttachment(id);
                fragment = new FullImageFragment();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.image_fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onValuePicked(String value) {
        // Looks the toolbar up by id instead of using the field. If no view with that id exists,
        // the title is left unchanged.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(value);
        }
    }

    @Override
    public void onIndexPicked(int index) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // index is a string resource id.
            toolbar.setTitle(index);
        }
    }
}
