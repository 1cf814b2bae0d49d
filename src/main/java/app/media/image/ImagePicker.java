/*
 * Starts camera, gallery and file-picker activities and turns their results into ImagePickCallback
 * calls. The launchers use request codes 1 (camera), 2 (gallery) and 3 (file picker), and
 * onActivityResult dispatches on the same codes, so the host activity must forward its results
 * here. The camera flow shares state through the singleton's cameraOutputPath: launchCamera
 * records the temp file and onActivityResult reads it back. Camera and gallery images go through
 * ImageLoadTask, which saves a rotated JPEG copy when EXIF orientation calls for one. File-picker
 * results are passed through untouched.
 */
package app.media.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;
import app.util.AgeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.valvator.meltetra.R;
import androidx.exifinterface.media.ExifInterface;

public class ImagePicker {

    /**
     * Gives temp files a timestamp prefix with one-second resolution. createTempFile adds its own
     * unique part, so two files made in the same second do not collide.
     */
    public static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static final ImagePicker instance = new ImagePicker();

    /**
     * Written by launchCamera and read by onActivityResult through instance, so the camera flow
     * works only on the singleton.
     */
    @Nullable
    public String cameraOutputPath;

    public void openFilePicker(@NonNull Activity activity, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Multiple selection is requested only on API 18 and later, where EXTRA_ALLOW_MULTIPLE
        // exists. The picks then arrive as ClipData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(Intent.createChooser(intent,
                activity.getString(R.string.file_select_file)), 3);
    }

    public void openGalleryPicker(@NonNull Activity activity, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && allowMultiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent,
                activity.getString(R.string.image_select_file)), 2);
    }

    public boolean launchCamera(@NonNull Activity activity) {

        boolean result = false;

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an app that handles image capture, the method returns false and creates no file.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {

            File imgFile = null;

            try {
                Context appContext = activity.getApplicationContext();
                String timeStamp = timestampFormat.format(new Date());
                File dir = new File(AgeFormatter.getAppDownloadDir(appContext));

                // The camera app writes into this file through the EXTRA_OUTPUT uri, so the file
                // already exists, empty, before the capture.
                imgFile = File.createTempFile(timeStamp, ".jpg", dir);
                cameraOutputPath = imgFile.getAbsolutePath();

            } catch (IOException e) {
                result = false;
            }

            if (imgFile != null) {
                // The authority must match a FileProvider declared for the app whose paths cover
                // the download directory.
                Uri imgUri = FileProvider.getUriForFile(activity, "ru.valvator.meltetra.provider", imgFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                try {
                    activity.startActivityForResult(intent, 1);
                    result = true;
                } catch (SecurityException e) {
                    // If starting the camera is refused, the empty temp file is removed and false
                    // is returned.
                    imgFile.delete();
                    result = false;
                }

            } else {
                result = false;
            }
        }

        return result;
    }

    public void onActivityResult(@NonNull final AppCompatActivity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data,
                                 @NonNull final ImagePickCallback callback) {

        // cameraOutputPath is read from the singleton, so launchCamera must have been called on
        // instance.
        final ImagePicker clear = instance;

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                final String cameraPath = clear.cameraOutputPath;

                if (cameraPath != null) {

                    // Rotates the capture by its EXIF orientation; the original is deleted once a rotated copy exists
                    ImageLoadTask task = new ImageLoadTask() {
                        @Override
                        public void onFileSaved(@Nullable String path) {
                            // The uri and path given to the callback name the same file: the
                            // rotated copy here, and the unmodified capture in the else branch.
                            if (path != null) {
                                Uri uri = Uri.fromFile(new File(path));
                                callback.onImagePicked(uri, path);
                                new File(cameraPath).delete();
                            } else {
                                Uri uri = Uri.fromFile(new File(cameraPath));
                                callback.onImagePicked(uri, cameraPath);
                            }
                        }

                    };
                    // context must be set before execute, because doInBackground reads it. The
                    // application context outlives the activity.
                    task.context = activity.getApplicationContext();
                    task.execute(Uri.fromFile(new File(cameraPath)));

                } else {
                    Toast.makeText(activity, R.string.toast_error_load_image, Toast.LENGTH_SHORT).show();
                }
            } else if (clear.cameraOutputPath != null) {
                // A cancelled or failed capture leaves the empty temp file behind, so it is
                // deleted here.
                new File(clear.cameraOutputPath).delete();
            }
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            // With multiple selection the picks arrive as ClipData and getData is not used. Each
            // item gets its own ImageLoadTask and its own callback.
            if (data.getClipData() != null) {

                ClipData clipData = data.getClipData();
                if (clipData.getItemCount() > 10) {
                    Toast.makeText(activity,
                            R.string.toast_too_many_files,
                            Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    final Uri uri = clipData.getItemAt(i).getUri();
                    ImageLoadTask task = new ImageLoadTask() {
                        @Override
                        public void onFileSaved(@Nullable String path) {
                            // uri is the picked original. path is the rotated copy, or null when
                            // no rotation was needed or saving failed.
                            callback.onImagePicked(uri, path);
                        }

                    };
                    task.context = activity.getApplicationContext();
                    task.execute(uri);
                }
            } else {
                final Uri uri = data.getData();

                ImageLoadTask task = new ImageLoadTask() {
                    @Override
                    public void onFileSaved(@Nullable String path) {
                        callback.onImagePicked(uri, path);
                    }

                };
                task.context = activity.getApplicationContext();
                task.execute(uri);
            }
        }

        // File-picker results skip orientation handling entirely, and every callback gets a null
        // path.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {

            Uri uri;

            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                if (clipData.getItemCount() > 10) {
                    Toast.makeText(activity,
                            R.string.toast_too_many_files,
                            Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uri = clipData.getItemAt(i).getUri();
                    callback.onImagePicked(uri, null);
                }
            } else {

                uri = data.getData();
                callback.onImagePicked(uri, null);
            }
        }

    }

    public interface ImagePickCallback {

        /**
         * Receives a picked file.
         *
         * @param path path of a rotated copy of the image, or null if none was made
         */
        void onImagePicked(@Nullable Uri uri, @Nullable String path);
    }

    /**
     * Runs the background step shared by the camera and gallery flows and yields a rotated copy's
     * path or null. onPostExecute passes that value to onFileSaved on the main thread, and context
     * must be assigned before execute.
     */
    @SuppressLint("StaticFieldLeak")
    public static abstract class ImageLoadTask extends AsyncTask<Uri, Void, String> {

        public Context context;

        public abstract void onFileSaved(@Nullable String path);

        @Override
        public String doInBackground(Uri... files) {

            Bitmap bitmap;
            String outputPath = null;

            Uri file = files[0];

            try {

                int orientation = readExifOrientation(file);
                // Only pure rotations are corrected. Mirrored orientations, NORMAL and UNDEFINED
                // leave outputPath null, and no file is written.
                boolean revert = orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                        orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                        orientation == ExifInterface.ORIENTATION_ROTATE_270;

                if (revert) {

                    InputStream stream = context.getContentResolver().openInputStream(file);
                    // A second stream is opened because readExifOrientation closed the one it
                    // used.
                    bitmap = BitmapFactory.decodeStream(stream, null, null);

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        bitmap = rotateBitmap(bitmap, 90);

                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        bitmap = rotateBitmap(bitmap, 180);

                    } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        bitmap = rotateBitmap(bitmap, 270);
                    }

                    String timeStamp = timestampFormat.format(new Date());
                    // The copy goes into the same download directory as camera captures, under a
                    // fresh timestamped name.
                    File finalFile = File.createTempFile(timeStamp, ".jpg", new File(AgeFormatter.getAppDownloadDir(context)));

                    FileOutputStream fos = new FileOutputStream(finalFile);
                    // The new JPEG is written from pixels alone, so the original EXIF orientation
                    // is not carried over and the copy displays upright.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    outputPath = finalFile.getAbsolutePath();
                }

            } catch (IOException e) {
            }

            // Null when no rotation was needed or when an IOException occurred while reading or
            // writing.
            return outputPath;
        }

        /**
         * Opens its own stream and falls back to ORIENTATION_NORMAL when the tag is absent.
         */
        public final int readExifOrientation(Uri file) throws IOException {
            int result = ExifInterface.ORIENTATION_NORMAL;
            ContentResolver r = context.getContentResolver();
            InputStream is = r.openInputStream(file);
            ExifInterface exif = new ExifInterface(is);
            // The attribute's own parser is not public; getAttributeInt reads the same value and
            // gives the default when the tag is missing or cannot be parsed.
            result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, result);
            is.close();
            return result;
        }

        @Override
        public void onPostExecute(String outputPath) {
            super.onPostExecute(outputPath);
            onFileSaved(outputPath);
        }

        /**
         * Rotates clockwise by angle degrees with filtering; for 90 or 270 a WxH bitmap becomes
         * HxW. The input bitmap is recycled, so callers must use only the returned one.
         */
        public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotated;
        }
    }
}
