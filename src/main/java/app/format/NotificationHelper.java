/*
 * Posts notifications on one shared channel. createChannel registers the channel on Android 8 and
 * later. showNotification shows an indeterminate progress notification under the fixed id 2, which
 * cancelNotification removes, and openFile posts a tappable notification that opens a file through
 * its FileProvider URI. Both posting methods call createChannel first, so callers need no separate
 * setup. Ids for file notifications come from the shared atomic counter and skip 2, so they do not
 * replace the progress notification.
 */
package app.format;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import androidx.core.app.NotificationCompat;
import app.util.AgeFormatter;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valvator.meltetra.R;

public class NotificationHelper {
    /**
     * Starts at 0. openFile uses the next value as both the PendingIntent request code and the
     * notification id, so each file gets its own intent and notification.
     */
    public final static AtomicInteger notificationIds = new AtomicInteger();

    public static void createChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Checking for the channel first means the repeated calls, one per notification,
            // create it only once. Below Android 8 this method does nothing.
            if (manager.getNotificationChannel("universal_notification_channel") == null) {
                String notificationChannelName = context.getString(R.string.default_notification_channel_name_prefix) + context.getString(R.string.app_name);
                String channelId = "universal_notification_channel";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static void cancelNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(2);
    }

    public static void showNotification(Context context, String extraText){
        createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "universal_notification_channel");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        // A max of 0 with indeterminate set to true shows an animated bar with no percentage.
        builder.setProgress(0, 0, true);
        builder.setContentText(extraText);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 2 replaces any earlier progress notification instead of adding another.
        manager.notify(2, builder.build());

    }

    public static void openFile(Context context, File url) {
        Uri uri = FileProvider.getUriForFile(context, "ru.valvator.meltetra.provider", url);
        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
        fileIntent.setDataAndType(uri, AgeFormatter.getMimeType(context, url.getAbsolutePath()));
        int flag = PendingIntent.FLAG_ONE_SHOT;
        int requestID = notificationIds.incrementAndGet();
        // Skips the progress id: if the counter yields 2, the next value, 3, is used instead.
        if (requestID == 2) requestID = notificationIds.incrementAndGet();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, fileIntent, flag);

        createChannel(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "universal_notification_channel");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(url.getName());
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(requestID, mBuilder.build());

        // Grants read and write access on the URI to every app that can handle the view intent, so
        // whichever one the user picks from the notification can open the file.
        for (ResolveInfo resolveInfo: context.getPackageManager().queryIntentActivities(fileIntent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Asks the media scanner to index the file; the completion callback does nothing.
        MediaScannerConnection.scanFile(
                context,
                new String[] { url.toString() },
                new String[] { AgeFormatter.getMimeType(context, url.getAbsolutePath()) },
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) { }
                }
        );
    }
}
