package app.diag.device;

import android.os.Build;

import com.crashlytics.android.Crashlytics;

public final class DeviceInfoReporter {

    public static void setUserData(String carrierInfo) {

        // The string has the form "device:<DEVICE>;model:<MODEL>;id:<ID>;sdk:<SDK_INT>" with no
        // trailing separator.
        StringBuilder sb = new StringBuilder("device:").append(Build.DEVICE).append(";")
                .append("model:").append(Build.MODEL).append(";")
                .append("id:").append(Build.ID).append(";")
                .append("sdk:").append(Build.VERSION.SDK_INT);

        // The device string becomes the crash-report user identifier and the given string the
        // user name; both are ignored until Crashlytics is set up.
        Crashlytics.setUserIdentifier(sb.toString());
        Crashlytics.setUserName(carrierInfo);
    }
}
