/*
 * Decodes an avatar image from a stream on a background thread, downscaled so that neither side
 * exceeds THRESHOLD. On the main thread it stores the bitmap in the shared AppState and raises an
 * AVATAR event.
 */
package app.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.doctor.data.AppState;

public abstract class AvatarDecodeTask extends AsyncTask<InputStream, Void, Bitmap> {

    private static final int THRESHOLD = 260;

    @Override
    public Bitmap doInBackground(InputStream[] files) {

        Bitmap bmp = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Only the first stream is used. It is buffered in full because the bytes are decoded
            // twice, once for bounds and once for pixels.
            InputStream is = files[0];
            // The stream is read in chunks and collected into a buffer of its full length.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;

            // read until the end of the stream
            while ((n = is.read(chunk)) != -1) {
                bos.write(chunk, 0, n);
            }
            is.close();
            byte[] buf = bos.toByteArray();

            BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

            int height = options.outHeight;
            int width = options.outWidth;

            int inSampleSize = 1;

            // Halves until both sides fit: a 1000x800 image goes to 500x400, then 250x200, giving
            // inSampleSize 4. If the bounds pass fails, both sizes are -1 and the sample stays 1.
            while (height > THRESHOLD || width > THRESHOLD) {
                inSampleSize *= 2;
                height /= 2;
                width /= 2;
            }

            options.inJustDecodeBounds = false;

            options.inSampleSize = inSampleSize;

            bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

        } catch (IOException e) {
        }

        // Null when reading fails or the bytes are not a decodable image. onPostExecute then
        // stores null as the avatar.
        return bmp;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        AppState state = AppState.getInstance();
        state.avatar = bitmap;
        state.notifyObservers(AppState.StateEvent.AVATAR, null);
    }
}
