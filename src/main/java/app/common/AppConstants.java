/*
 * Holds shared static values for the client: the file extensions treated as images or documents,
 * and a ClientInfo group that builds request metadata. That metadata is a Basic authorization
 * header, the device's current UTC offset as text, and a user agent naming the brand, Android SDK
 * level and app version. Both lists are unmodifiable, so any add or remove throws
 * UnsupportedOperationException.
 */
package app.common;

import android.os.Build;
import android.util.Base64;

import app.format.LocaleDates;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppConstants {

    /**
     * Extensions are stored lower-case without a leading dot, and List.contains is case-sensitive,
     * so a name like "Photo.JPG" must be reduced to "jpg" before it is checked.
     */
    public static final List<String> imageExtensions = Collections.unmodifiableList(Arrays.asList("jpg", "jpeg", "png", "gif"));
    public static final List<String> documentExtensions = Collections.unmodifiableList(Arrays.asList("doc", "docx", "pdf", "rar", "xls", "xlsx", "zip"));

    public static class ClientInfo {

        /**
         * Built once, when ClientInfo is first loaded: the user:password pair is encoded as UTF-8
         * bytes, then as Base64 with NO_WRAP so no newline ends up inside the header value.
         */
        public static final String authHeader = "Basic " + Base64.encodeToString("<username>:<password>".getBytes(java.nio.charset.Charset.forName("UTF-8")), Base64.NO_WRAP);

        /**
         * Reads the default zone's offset at this moment, so daylight saving is included, and
         * formats it as a sign followed by hh:mm.
         */
        public static String formatUtcOffset() {
            int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            // Absolute values are needed because west of UTC both the hours and the minute
            // remainder come out negative. For example, −19,800,000 ms gives −5 hours and −330 %
            // 60 = −30 minutes, which print as "05:30" and become "-05:30".
            String time = String.format(LocaleDates.currentLocale(), "%02d:%02d",
                    Math.abs(TimeUnit.MILLISECONDS.toHours(offset)),
                    Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) % 60)
            );
            // A zero offset gets "+", so UTC prints as "+00:00".
            return (offset >= 0 ? "+" : "-") + time;
        }

        /**
         * Builds a semicolon-separated string: a brand label, then the platform, SDK level and
         * version fields.
         */
        public static String buildUserAgent() {
            StringBuilder userAgent = new StringBuilder(70);
            // Only the first brand tag that matches is used. If none matches, no label is written
            // and the result starts with ";android".
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
                userAgent.append("Sample Brand A");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ONLINEDOCTOR)) {
                userAgent.append("Sample Brand B");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
                userAgent.append("Sample Brand C");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.PEDIATR247)) {
                userAgent.append("Sample Brand D");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
                userAgent.append("Sample Brand E");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                userAgent.append("Sample Brand F");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF)) {
                userAgent.append("Sample Brand G");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                userAgent.append("Sample Brand H");
            } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
                userAgent.append("Sample Brand I");
            }

            userAgent.append(";android;osversion:").append(Build.VERSION.SDK_INT);
            // The version code and name are fixed literals here, not read from the installed
            // package, so changing the app's version does not change them.
            userAgent.append(";appversion:").append(213);
            userAgent.append(";versionname:").append("2.13");

            return userAgent.toString();
        }

    }

}
