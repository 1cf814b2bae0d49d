/*
 * Shared date formatting and app-wide constants. It holds static SimpleDateFormat instances built
 * from currentLocale(), and helpers that pick a short or long pattern by comparing a date's year
 * with the current year. A brand enum's hasTag drives the locale choice, and the static block
 * computes a per-process session hash. Field initializers and the static block run in source order
 * during class loading, so the formats are created before the static block assigns defaultLocale
 * and sessionHash.
 */
package app.format;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LocaleDates {
    /**
     * Each formatter's locale is fixed when it is constructed during class loading: the device
     * default when the device language is ru, otherwise kk/KZ. A later change to defaultLocale
     * does not affect it.
     */
    public static SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", LocaleDates.currentLocale());
    public static SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleDates.currentLocale());
    public static DateFormat dayMonthTime = new SimpleDateFormat("d MMMM, HH:mm", LocaleDates.currentLocale());
    public static DateFormat dayMonth = new SimpleDateFormat("d MMMM", LocaleDates.currentLocale());
    public static DateFormat time = new SimpleDateFormat("HH:mm", LocaleDates.currentLocale());
    public static DateFormat shortDate = new SimpleDateFormat("dd.MM.yyyy", LocaleDates.currentLocale());
    public static DateFormat shortDateTime = new SimpleDateFormat("dd.MM.yyyy, HH:mm", LocaleDates.currentLocale());
    public static DateFormat longDateTime = new SimpleDateFormat("d MMMM yyyy, HH:mm", LocaleDates.currentLocale());
    public static DateFormat longDate = new SimpleDateFormat("d MMMM yyyy", LocaleDates.currentLocale());
    public static SimpleDateFormat shortDateAlt = new SimpleDateFormat("dd.MM.yyyy", LocaleDates.currentLocale());
    public static DateFormat yearFormat = new SimpleDateFormat("yyyy", LocaleDates.currentLocale());
    public static DateFormat dayMonthPadded = new SimpleDateFormat("dd MMMM", LocaleDates.currentLocale());
    /**
     * 32 lowercase hex characters, or an empty string if hashing failed; assigned only in the
     * static block.
     */
    public static final String sessionHash;
    /**
     * Null until the first currentLocale() call; the static block later overwrites it with ru/RU.
     */
    public static Locale defaultLocale;

    public static String versionName() {
        // Yields v2.13.280, because the second and third arguments are joined with no separator
        // and the third is empty.
        return String.format("v%1$s.%2$s%3$s", "2.13", "280", "");
    }

    /**
     * Fills defaultLocale on first call only. Under MELTETRA a device language of "ru" wins over the
     * stored locale.
     */
    public static Locale currentLocale() {
        // hasTag matches only MELTETRA, so the UDOCTOR test is false. The first call, made by the
        // isoDate initializer during class loading, stores kk/KZ.
        if (defaultLocale == null) {
            if (Brand.hasTag(Brand.UDOCTOR)) {
                defaultLocale = new Locale("hy", "AM");
            } else if (Brand.hasTag(Brand.MELTETRA)) {
                defaultLocale = new Locale("kk", "KZ");
            } else {
                defaultLocale = new Locale("ru", "RU");
            }
        }
        // This branch runs for the same reason on every call. The result is the device default
        // when its language is ru; otherwise it is defaultLocale, which is kk/KZ during class
        // loading and ru/RU once the static block has run.
        if (Brand.hasTag(Brand.MELTETRA)) {
            if (Locale.getDefault().getLanguage().equals("ru"))
                return Locale.getDefault();
            else
                return defaultLocale;
        }
        return defaultLocale;
    }

    /**
     * Only the year of the given date is returned.
     */
    public static String formatYear(Date date) {
        return yearFormat.format(date);
    }

    public static String formatDateTime(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(new Date(System.currentTimeMillis()));
        // Only the year is compared. A date in the current year uses d MMMM, HH:mm, and a date in
        // any other year, past or future, also gets yyyy before the comma.
        if (calendar.get(Calendar.YEAR) == gregorianCalendar.get(Calendar.YEAR)) {
            return dayMonthTime.format(date);
        }
        return longDateTime.format(date);
    }

    public static String formatDateTimeWith(Date date, String character, Context context){
        // hasTag(UDOCTOR) is false, so the result is the date, a space, character, a space and the
        // time; for example, character "at" gives "date at 14:30".
        if (Brand.hasTag(Brand.UDOCTOR)) {
            return formatDate(date, context) + ", " + time.format(date);
        }
        return formatDate(date, context) + " " + character + " " + time.format(date);
    }

    public static String formatDate(Date date, Context context) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(new Date(System.currentTimeMillis()));
        if (calendar.get(Calendar.YEAR) == gregorianCalendar.get(Calendar.YEAR)) {
            // hasTag(UDOCTOR) is false, so same-year dates always use dayMonth and dates in other
            // years use longDate.
            if (Brand.hasTag(Brand.UDOCTOR)) {
                return dateFormatFor("MMMM d-ին", context).format(date);
            }
            return dayMonth.format(date);
        }
        return longDate.format(date);
    }

    public static DateFormat dateFormatFor(String pattern, Context context) {
        Locale locale;
        Locale configurationLocale = null;
        // A new formatter is built on each call, and because hasTag matches only MELTETRA, its
        // locale is kk/KZ for whatever pattern is passed.
        if (Brand.hasTag(Brand.UDOCTOR)) {
            locale = new Locale("hy", "AM");
        } else if (Brand.hasTag(Brand.MELTETRA)){
            locale = new Locale("kk", "KZ");
        } else {
            locale = new Locale("ru", "RU");
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            configurationLocale = context.getResources().getConfiguration()
                    .getLocales()
                    .get(0);
        }else{
            configurationLocale = context.getResources().getConfiguration().locale;
        }
        Brand.hasTag(Brand.UDOCTOR);
        return new SimpleDateFormat(pattern, locale);
    }

    // Random per-process session id: hex MD5 of a fresh UUID
    static {
        // A fresh random UUID on each class load means the hash differs per process and is not
        // derived from any device data.
        String uuid = UUID.randomUUID().toString();
        String hex = "";
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(uuid.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            int n = bytes.length;
            int n2 = 0;
            while (n2 < n) {
                // Masking with 255 maps the signed byte to 0..255, and the inner loop pads single
                // digits. So 0x0a becomes "0a", and the 16 digest bytes give 32 characters.
                hex = Integer.toHexString(bytes[n2] & 255);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                builder.append(hex);
                ++n2;
            }
            hash = builder.toString();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
            // A failure leaves the hash as an empty string instead of throwing, so class loading
            // still completes.
            hash = "";
        }
        sessionHash = hash;
        // Runs after all field initializers and replaces the kk/KZ stored while the formats were
        // created; later currentLocale() calls see ru/RU.
        defaultLocale = new Locale("ru", "RU");
    }

    public static class LocaleConstants {
        public static final LocaleTag ruTag = new LocaleTag("ru", "RU");
        public static final LocaleTag kzTag = new LocaleTag("kk", "KZ");
    }

    public static class LocaleTag {
        public final String language;
        public final String country;

        public LocaleTag(String language, String country) {
            this.language = language;
            this.country = country;
        }
    }

    public enum Brand {
        PEDIATR247("pediatr247"),
        ONLINEDOCTOR("onlinedoctor"),
        UDOCTOR("udoctor"),
        BEELINE("beeline"),
        ROSTELECOM("rostelecom"),
        TELEDOC("teledoc"),
        MF("mf", "vnovgorod"),
        MELTETRA("meltetra"),
        IMEDICUS("imedicus");

        /**
         * Filled from the constructor's varargs: MF carries two tags and every other constant
         * carries one.
         */
        public List<String> tags = new ArrayList<String>();

        private Brand(String ... names) {
            this.tags.addAll(Arrays.asList(names));
        }

        /**
         * Checks for "meltetra" in the argument's tags, so only MELTETRA returns true whatever brand is
         * passed.
         */
        public static boolean hasTag(Brand tag) {
            return tag.tags.contains("meltetra");
        }
    }

}
