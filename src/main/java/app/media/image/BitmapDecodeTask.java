/*
 * Decodes an image byte array off the main thread, downsampled by powers of two until both sides
 * are at most 2048. It then hands the bitmap to the subclass's onBitmapDecoded on the main thread.
 */
package app.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public abstract class BitmapDecodeTask extends AsyncTask<byte[], Void, Bitmap> {
    @Override
    public Bitmap doInBackground(byte[][] files) {
        
        Bitmap bmp;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(files[0], 0, files[0].length, options);

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // For 5000x3000 the loop runs twice, giving 2500x1500 and then 1250x750, so inSampleSize
        // is 4.
        while (height > 2048 || width > 2048) {
            inSampleSize *= 2;
            height /= 2;
            width /= 2;
        }

        options.inJustDecodeBounds = false;

        options.inSampleSize = inSampleSize;

        bmp = BitmapFactory.decodeByteArray(files[0], 0, files[0].length, options);
        
        return bmp;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        onBitmapDecoded(bitmap);
    }

    public abstract void onBitmapDecoded(Bitmap bitmap);
}
