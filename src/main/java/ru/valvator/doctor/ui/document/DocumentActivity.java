/*
 * Hosts a document list for picking, viewing, saving, adding and deleting documents, and relays
 * callbacks from the list and its dialogs to an ApiRequests presenter. On first creation it adds a
 * DocumentListFragment to the container. The fragment and the attach and save dialogs call back
 * into this activity through the listener interfaces it implements. When the activity was started
 * for a result, opening a file or image, or sending a selection, returns the chosen document ids
 * and finishes instead. Storage and camera permissions are checked before saving or picking. A
 * local deletion broadcast takes the list out of selection mode while the activity is started.
 */
package ru.valvator.doctor.ui.document;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AgeFormatter;
import app.util.text.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.fragment.SaveFileDialog;
import app.document.ui.AttachDialogFragment;
import app.document.ui.CloseDocumentListener;
import app.document.ui.DocumentListFragment;
import app.media.image.ImagePicker;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.meltetra.R;

public class DocumentActivity extends BaseActivity implements DocumentListFragment.DocumentFragmentListener,
        SaveFileDialog.SaveFileListener,
        AttachDialogFragment.AttachDialogListener {

    public Toolbar toolbar;

    /**
     * The presenter is built with this activity and performs each network and file operation
     * started here: loading more, downloading, and adding, saving and removing attachments.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new CloseDocumentListener(this));
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second list in the container.
        if (savedInstanceState == null) {
            DocumentListFragment listFragment = new DocumentListFragment();
            Bundle args = new Bundle();
            args.putBoolean("extra_for_chat", true);
            listFragment.setArguments(args);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.document_activity_container, listFragment);
            transaction.commit();
        }
    }

    @Override
    public void onDocumentsSelected() {

    }

    @Override
    public void onLoadMore(int offset) {
        presenter.loadMoreDocuments(offset);
    }

    @Override
    public void onAddRequested() {
        Bundle args = new Bundle();
        // The camera option is offered only while no call session holds the camera.
        if (AppState.getInstance().consultState.session == null) {
            args.putBoolean("extra_show_camera_option", true);
        }
        // The file option is set whatever the call state, so the dialog always offers at least
        // that choice.
        args.putBoolean("extra_show_file_option", true);
        AttachDialogFragment attachDialogFragment = new AttachDialogFragment();
        attachDialogFragment.setArguments(args);
        attachDialogFragment.show(getSupportFragmentManager(), AttachDialogFragment.className);
    }

    @Override
    public void onDeleteSelected() {

    }

    @Override
    public void onDeleteRequested(Document document) {
        // Only the id is sent for removal; the list is not touched here, and leaving selection
        // mode after a deletion is handled by documentDeleteReceiver.
        presenter.removeRequestAttachment(document.id);
    }

    @Override
    public void onOpenFile(Document document) {
        // No external caller
        if (getCallingActivity() == null) {
            // The dialog gets the id and name under extra_id and extra_name; the actual save
            // proceeds in onSaveFile when the dialog calls back.
            Bundle args = new Bundle();
            args.putString("extra_id", document.id);
            args.putString("extra_name", document.userFilename);
            SaveFileDialog saveFileDialog = new SaveFileDialog();
            saveFileDialog.setArguments(args);
            saveFileDialog.show(getSupportFragmentManager(), SaveFileDialog.TAG);
        } else {
            // Started for a result, the activity returns the single chosen id under extra_file_id
            // with RESULT_OK and closes.
            Intent data = new Intent();
            data.putExtra("extra_file_id", document.id);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onOpenImage(Document document) {
        // No external caller
        if (getCallingActivity() == null) {
            // The result branch below matches onOpenFile, so a caller receives files and images
            // the same way; only the no-caller case differs, opening ImageActivity.
            ImageActivity.open(this, document.id, document.userFilename);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_file_id", document.id);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onThumbnailNeeded(Document document) {
        presenter.downloadDocument(document);
    }

    @Override
    public void onSaveFile(String documentId, String userFileName) {
        // permission stays true below API 23, where runtime permission checks do not apply. On
        // newer levels it also stays true when every listed permission is already granted.
        boolean permission = true;
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionsNeeded = new ArrayList<>();
            // Only missing permissions are collected, so the system prompt asks just for those.
            for (String Str : permissions) {
                if (checkSelfPermission(Str) != PackageManager.PERMISSION_GRANTED) {
                    PermissionsNeeded.add(Str);
                }
            }
            if (!PermissionsNeeded.isEmpty()) {
                permission = false;
                // Request code 1 is shared with onCameraSelected. The result is routed through
                // AgeFormatter.onPermissionResult in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        PermissionsNeeded.toArray(new String[PermissionsNeeded.size()]),
                        1);
            }
        }

        if (permission) {
            presenter.saveRequestAttachment(documentId, userFileName);
        } else {
            // When permission is still pending, the id and name are stored in pendingExtras so the
            // save can continue after the permission result.
            AgeFormatter.pendingExtras = ViewUtils.buildBundle(
                    "id", documentId,
                    "name", userFileName);
        }
    }

    @Override
    public void onCameraSelected() {
        // Camera capture needs both storage and camera access. If either is missing the camera is
        // not launched here, and unlike onSaveFile nothing is recorded for continuing after the
        // grant.
        boolean permission = true;
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionsNeeded = new ArrayList<>();
            for (String Str : permissions) if (checkSelfPermission(Str) != PackageManager.PERMISSION_GRANTED) PermissionsNeeded.add(Str);
            if (!PermissionsNeeded.isEmpty()){
                permission = false;
                ActivityCompat.requestPermissions(this, PermissionsNeeded.toArray(new String[PermissionsNeeded.size()]), 1);
            }
        }

        if (permission) {
            ImagePicker.instance.launchCamera(this);
        }
    }

    @Override
    public void onGallerySelected() {
        // Gallery picking uses request code 2 and file picking uses code 3, so the permission
        // result handler can tell these requests apart. Each opens its picker only if storage
        // access is already held.
        boolean permission = true;
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionsNeeded = new ArrayList<>();
            for (String Str : permissions) if (checkSelfPermission(Str) != PackageManager.PERMISSION_GRANTED) PermissionsNeeded.add(Str);
            if (!PermissionsNeeded.isEmpty()){
                permission = false;
                ActivityCompat.requestPermissions(this, PermissionsNeeded.toArray(new String[PermissionsNeeded.size()]), 2);
            }
        }

        if (permission) {
            ImagePicker.instance.openGalleryPicker(this, true);
        }
    }

    @Override
    public void onFileSelected() {
        boolean permission = true;
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> PermissionsNeeded = new ArrayList<>();
            for (String Str : permissions) if (checkSelfPermission(Str) != PackageManager.PERMISSION_GRANTED) PermissionsNeeded.add(Str);
            if (!PermissionsNeeded.isEmpty()){
                permission = false;
                ActivityCompat.requestPermissions(this, PermissionsNeeded.toArray(new String[PermissionsNeeded.size()]), 3);
            }
        }

        if (permission) {
            ImagePicker.instance.openFilePicker(this, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result is passed to ImagePicker with a callback, and every uri and
        // filename it reports is added as an attachment through the presenter.
        ImagePicker.instance.onActivityResult(this, requestCode, resultCode, data, new ImagePicker.ImagePickCallback() {
            @Override
            public void onImagePicked(Uri uri, String filename) {
                presenter.addRequestAttachment(uri, filename);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first so the base activity also receives the result before AgeFormatter is
        // handed the request code and grant results.
        AgeFormatter.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onSendRequested(List<Document> closeDocuments) {
        // Without a calling activity a send request is ignored. Otherwise the ids of the given
        // documents are returned in order under extra_file_list_ids; an empty list returns an
        // empty id list, still with RESULT_OK.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            ArrayList<String> ids = new ArrayList<>();
            for (Document closeDocument : closeDocuments) {
                ids.add(closeDocument.id);
            }
            data.putStringArrayListExtra("extra_file_list_ids", ids);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means deletion broadcasts are handled
        // only while the activity is started; one sent while it is stopped is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(documentDeleteReceiver,
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.delete_document"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(documentDeleteReceiver);
    }

    /**
     * When a delete broadcast reaches handleSuccess, the fragment currently in the container is
     * checked, and only a DocumentListFragment is taken out of selection mode; any other fragment
     * is left alone.
     */
    public android.content.BroadcastReceiver documentDeleteReceiver = new ActionReceiver() {
        @Override
        public void handleSuccess(Context context, Intent intent) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.document_activity_container);

            if (fragment instanceof DocumentListFragment) {
                ((DocumentListFragment) fragment).exitSelectionMode();
            }
        }
    };
}
