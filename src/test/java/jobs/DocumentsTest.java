/*
 * Exercises the documents screen of a newly registered user: uploads from the file picker, the
 * gallery and the camera, opening a picture, saving a file to downloads, deleting a selection, and
 * paging. Picker and camera results are given through app.answer, with Uris served by the app's
 * FileProvider from the cache directory. Each test registers its own phone, so its account starts
 * with no documents. Results are checked in the views, in AppState's document list and on the
 * backend. A second AppHost launch then checks what the server returns afresh.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import app.chat.fragment.SaveFileDialog;
import app.doctor.data.AppState;
import app.document.ui.AttachDialogFragment;
import host.AppHost;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

/** J36: my documents of a newly registered user (pickers and the camera are other apps). */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /** Registers the phone by SMS and opens "documents" from the drawer. */
    static AppHost documentsOfNewUser(String phone) {
        // Signing in with an unused phone registers it, and "Пропустить" skips the step after.
        // Storage and camera permissions are granted before documents open, so later camera and
        // save steps already have them.
        AppHost app = new AppHost().launch();
        SignIn.logIn(app, phone);
        app.clickText("Пропустить");
        app.until("the home screen", () -> app.top() instanceof UserActivity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        openDocuments(app);
        return app;
    }

    /**
     * Triggers the drawer's documents item through its menu, then settles; also used after a
     * relaunch, where the test expects the home screen without signing in again.
     */
    static void openDocuments(AppHost app) {
        ((NavigationView) app.view(R.id.user_navigation)).getMenu().performIdentifierAction(R.id.menu_user_documents, 0);
        app.settle();
    }

    /**
     * Triggers a toolbar menu item by id, then settles so the dialog or action it starts is in
     * place.
     */
    static void toolbarAction(AppHost app, int itemId) {
        ((Toolbar) app.view(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        app.settle();
    }

    /** Taps the row of the shown attach sheet whose label is this string. */
    static void attachOption(AppHost app, int labelRes) {
        // The sheet is found by the tag AttachDialogFragment.className; a missing sheet or option
        // fails the test with a message.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag(AttachDialogFragment.className);
        if (sheet == null) throw new AssertionError("no attach sheet");
        View row = rowWithText((ViewGroup) sheet.getView(), app.top().getString(labelRes));
        if (row == null) throw new AssertionError("no option " + app.top().getString(labelRes));
        app.click(row);
    }

    /**
     * Depth first, returns the ViewGroup whose direct child is a TextView with exactly this text,
     * so the tap goes to the whole row rather than its label; null if none. Unlike findText,
     * visibility is not checked.
     */
    static View rowWithText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return root;
            if (child instanceof ViewGroup) {
                View found = rowWithText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A file the picker app hands back: a content Uri that names it. */
    static Uri writeFile(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The authority must match the FileProvider the app declares, or getUriForFile rejects the
        // file.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "ru.valvator.meltetra.provider", file);
    }

    static byte[] png() {
        // A blank 40 by 30 bitmap; its width of 40 is what the picture test checks later.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Carries several Uris as clip data, the way a multi-select picker returns them, with no
     * single data Uri.
     */
    static Intent picked(ClipData files) {
        Intent data = new Intent();
        data.setClipData(files);
        return data;
    }

    /** The grid cell (the clickable item) that shows this file name. */
    static View item(AppHost app, String name) {
        View v = findText(app.top().getWindow().getDecorView(), name);
        if (v == null) throw new AssertionError("no " + name + " in " + app.texts());
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth first over visible views, for a TextView whose text equals this string exactly; hidden
     * subtrees are skipped.
     */
    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void uploadsFromFileGalleryAndCamera() throws Exception {
        AppHost app = documentsOfNewUser("77009991621");
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_file);
        // A cancelled picker must leave AppState's document list empty.
        app.answer(Activity.RESULT_CANCELED, null);
        assertTrue(AppState.getInstance().documents.isEmpty());
        // an empty file is read to its end and sent; the server refuses it, and the next file still goes
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_file);
        app.answer(Activity.RESULT_OK, new Intent().setData(writeFile("empty.pdf", new byte[0])));
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_file);
        app.answer(Activity.RESULT_OK, new Intent().setData(writeFile("analysis.pdf", "%PDF-1.4 test".getBytes())));
        app.until("the file in the list", () -> app.shows("analysis.pdf"));

        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(writeFile("xray.png", png())));
        app.until("the picture in the list", () -> app.shows("xray.png"));

        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the app can resolve a camera to
        // launch.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_camera);
        // The target Uri is taken from EXTRA_OUTPUT of the last intent the app sent out, as
        // recorded in app.external.
        Uri photo = app.external.get(app.external.size() - 1).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = application.getContentResolver().openOutputStream(photo)) {
            out.write(png()); // the camera app writes its picture where it was asked to
        }
        app.answer(Activity.RESULT_OK, null);
        // The photo gets a generated name: eight digits, an underscore, more digits and ".jpg".
        app.until("the photo in the list", () -> app.texts().stream().anyMatch(t -> t.matches("\\d{8}_\\d+\\.jpg")));
        // Three documents: the file, the gallery picture and the photo; the refused empty file is
        // not counted.
        assertEquals(3, AppState.getInstance().documents.size());
    }

    @Test
    public void opensAPictureSavesAFileAndDeletesTheSelection() throws Exception {
        AppHost app = documentsOfNewUser("77009991622");
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_file);
        ClipData files = ClipData.newRawUri("files", writeFile("analysis.pdf", "%PDF-1.4 test".getBytes()));
        files.addItem(new ClipData.Item(writeFile("xray.png", png())));
        // Both files come back in one clip data, as a single multi-select pick.
        app.answer(Activity.RESULT_OK, picked(files));
        app.until("both in the list", () -> app.shows("analysis.pdf") && app.shows("xray.png"));

        app.click(item(app, "xray.png"));
        app.until("the picture", () -> app.top() instanceof ImageActivity
                && ((ImageView) app.view(R.id.image_fragment_image)).getDrawable() != null);
        // A width of 40 matches png(), so the screen shows the uploaded picture at its own size.
        assertEquals(40, ((ImageView) app.view(R.id.image_fragment_image)).getDrawable().getIntrinsicWidth());
        app.top().onBackPressed();
        app.until("the list", () -> app.top() instanceof UserActivity);

        app.click(item(app, "analysis.pdf"));
        SaveFileDialog save = (SaveFileDialog) ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(SaveFileDialog.TAG);
        // Accepting the dialog must write the file into an app-named folder under the public
        // downloads directory; the test waits for non-zero length, then compares bytes.
        app.click(((AlertDialog) save.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Meltetra/analysis.pdf");
        app.until("the saved file", () -> saved.length() > 0);
        assertArrayEquals("%PDF-1.4 test".getBytes(), Files.readAllBytes(saved.toPath()));

        // A long press selects the picture, so the delete action that follows removes only it.
        assertTrue(item(app, "xray.png").performLongClick());
        app.settle();
        toolbarAction(app, R.id.menu_action_document_delete);
        app.until("the picture gone", () -> !app.shows("xray.png"));
        assertTrue(app.shows("analysis.pdf"));
        // the server no longer lists it: a new start shows only the file
        AppHost again = new AppHost().launch();
        again.until("the home screen", () -> again.top() instanceof UserActivity);
        openDocuments(again);
        again.until("the list", () -> again.shows("analysis.pdf"));
        assertFalse(again.shows("xray.png"));
    }

    @Test
    public void theListIsPagedAsTheUserScrolls() throws Exception {
        AppHost app = documentsOfNewUser("77009991623");
        toolbarAction(app, R.id.menu_action_document_add);
        attachOption(app, R.string.dialog_attach_file);
        ClipData files = null;
        // Nine files go back in one clip data, one more than the first page holds.
        for (int i = 1; i <= 9; i++) {
            Uri uri = writeFile("scan" + i + ".pdf", ("%PDF " + i).getBytes());
            if (files == null) files = ClipData.newRawUri("files", uri);
            else files.addItem(new ClipData.Item(uri));
        }
        app.answer(Activity.RESULT_OK, picked(files));
        String userId = AppHost.backend.userIdByPhone("77009991623");
        // Waits on the backend's document count for the account, not the screen, so the relaunch
        // below starts with all nine stored.
        app.until("all uploaded", () -> AppHost.backend.account(userId).get("documents").getAsInt() == 9);

        AppHost again = new AppHost().launch();
        again.until("the home screen", () -> again.top() instanceof UserActivity);
        openDocuments(again);
        // a page is four rows of the grid (two columns here)
        again.until("the first page", () -> AppState.getInstance().documents.size() == 8);
        RecyclerView grid = (RecyclerView) again.view(R.id.document_grid);
        // Scrolling to the last adapter position is what must trigger loading the next page.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        again.until("the next page", () -> AppState.getInstance().documents.size() == 9);
    }
}
