/*
 * Static helpers used across the app, grouped around a few call chains. Animator XML inflation
 * runs from parseAnimator into parseValueAnimator and createPropertyValuesHolder. loadInterpolator
 * and parseInterpolator supply interpolators, while cloneKeyframe and isInSdkRange fill in
 * keyframes and detect colors. File transfer runs from buildUploadPartsFromUri into
 * buildUploadPartsFromPath, getMimeType and getFileExtension for uploads, and from
 * saveFileToDownloads into getAppDownloadDir, getMatchedCandidate and isInsideDir for saved files.
 * Other methods map chat records to list items, build notifications, apply a saved locale, format
 * plural durations and phone numbers, and join or replace text through appendElement. Of the
 * class's own static fields, only pendingExtras is read here: onPermissionResult consumes it and
 * then clears it.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;
import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.BatteryStatus;
import com.evernote.android.job.util.Device;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.about.AboutFragment;
import app.chat.items.BlankItem;
import app.chat.items.ChatCheckupOfferItem;
import app.chat.items.ChatConclusionItem;
import app.chat.items.ChatListItem;
import app.chat.items.ChatMessageItem;
import app.chat.items.ChatRequestInfoItem;
import app.chat.items.ChatRequestSolvedItem;
import app.chat.items.ChatSimpleSystemItem;
import app.chat.items.ChatSystemItem;
import app.chat.items.ConclusionItem;
import app.chat.items.DateItem;
import app.chat.items.IconItem;
import app.chat.items.ImageItem;
import app.chat.items.LaboratoryOrderItem;
import app.chat.items.LoadingItem;
import app.chat.items.PlaceholderItem;
import app.chat.items.RequestInitiatedItem;
import app.chat.items.RequestOfferItem;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.list.ui.AuthorizedClickListener;
import app.doctor.list.ui.OnActionListener;
import app.format.FragmentEntry;
import app.format.LocaleDates;
import app.format.NotificationHelper;
import app.media.image.ImagePicker;
import app.rtc.Logger;
import app.ui.license.LicenseFragment;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.start.StartActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.ConclusionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.meltetra.R;

/**
 * Every member is static, so the helpers keep no per-instance state; the public static fields are
 * process-wide and any caller can see and change them.
 */
public class AgeFormatter {

    public static LayoutTransition layoutTransition;
    public static Field cachedField;
    public static boolean retainFlag;
    public static Method cachedMethod;
    public static boolean waitingFlag;
    /**
     * Holds the arguments for an action waiting on a permission result: "id" for every such
     * action, plus "name" for code 4. onPermissionResult reads it for request codes 4, 5, 6 and 13
     * and sets it back to null after one use, so a second result for the same code does nothing.
     */
    public static Bundle pendingExtras;

    /**
     * Enforces the strict order minZoom < midZoom < maxZoom, so equal values also fail: (1, 1, 3)
     * throws on the first check and (1, 3, 3) on the second. The method returns normally only when
     * the order holds.
     */
    public static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom >= midZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        } else if (midZoom >= maxZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    /**
     * Returns the library's default status when the system has no battery broadcast yet; otherwise
     * the status comes from the job library's Device helper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static BatteryStatus getBatteryStatus(Context context) {
        // Registering a null receiver for ACTION_BATTERY_CHANGED subscribes to nothing; it only
        // returns the last sticky broadcast, or null when none has been sent.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return BatteryStatus.DEFAULT;
        }

        // The intent obtained above serves only as a presence check; the status itself is read
        // again through Device.
        return Device.getBatteryStatus(context);
    }

    /**
     * Prepares, but does not post, a notification whose tap reopens StartActivity with the given
     * data as String extras plus the launch mode; the caller still has to build and notify it.
     * Each call also advances a stored counter and briefly wakes the screen.
     */
    public static NotificationCompat.Builder buildNotification(Context context, Map<String, String> data, String text, int launchMode) {
        SharedPreferences preferences1 = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // The counter reads as 0 when absent, so the first call uses 1 and the next uses 2.
        // Because it lives in user_preferences, it keeps counting across app restarts.
        int id = preferences1.getInt("notification_id", 0);
        SharedPreferences.Editor editor = preferences1.edit();
        int nextId = id + 1;
        editor.putInt("notification_id", nextId);
        // commit writes synchronously, so the new value is stored before the PendingIntent uses
        // it, and a later call reads the updated count.
        editor.commit();

        Intent intent = new Intent(context, StartActivity.class);
        // CLEAR_TOP brings an existing StartActivity in the task to the front and finishes the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            // Each map entry becomes a String extra under the same key, and a null map adds none.
            // extra_launch_mode is put afterwards, so it overrides a data key of that name.
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        intent.putExtra("extra_launch_mode", launchMode);
        // Using nextId as the request code keeps each notification's PendingIntent distinct; with
        // a fixed code, intents that differ only in extras would match and share one
        // PendingIntent. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextId, intent, PendingIntent.FLAG_ONE_SHOT);

        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "com.example.app:wake_lock");

        // The timeout makes the lock release itself after 5000 ms; this method never releases it
        // explicitly.
        wakeLock.acquire(5000L);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channel setup runs before the builder below names its channel id.
        NotificationHelper.createChannel(context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "universal_notification_channel");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationBuilder.setContentText(text);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        return notificationBuilder;
    }

    /**
     * Maps the current connection to the job library's network requirement type. When there is no
     * connection, or the lookup throws, it answers ANY.
     */
    public static JobRequest.NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        try {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignored) {
            return JobRequest.NetworkType.ANY;
        }
        // Connecting states count as connected too, so a network that is still being set up is
        // classified as if it were up.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // Meteredness is checked first, so an unmetered network gives UNMETERED whatever its
            // roaming state. A metered roaming network gives CONNECTED, and a metered network at
            // home gives NOT_ROAMING.
            if (!connectivityManager.isActiveNetworkMetered()) {
                return JobRequest.NetworkType.UNMETERED;
            } else if (activeNetwork.isRoaming()) {
                return JobRequest.NetworkType.CONNECTED;
            } else {
                return JobRequest.NetworkType.NOT_ROAMING;
            }
        } else {
            return JobRequest.NetworkType.ANY;
        }
    }

    /**
     * The lookup searches all descendants; removeView then detaches the match only when it is a
     * direct child of mainLayout.
     */
    public static void removeReserveView(ViewGroup mainLayout) {
        if (mainLayout.findViewById(R.id.reserve_view_layout) != null) {
            mainLayout.removeView(mainLayout.findViewById(R.id.reserve_view_layout));
        }
    }

    /**
     * Attaches keyboard listener to <code>activity</code><br>
     *
     * @param activity to attach listener
     * @param listener to apply after keyboard visibility changes
     * @throws NullPointerException     if <code>activity</code> or <code>listener</code> is null
     * @throws IllegalArgumentException if <code>activity</code> window <code>InputMethodMode</code> is <code>SOFT_INPUT_ADJUST_NOTHING</code>
     */
    public static void attachKeyboardListener(Activity activity, KeyboardVisibilityEventListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        // softInputMode packs state bits and adjust bits into one int; the check below looks only
        // at the adjust bits.
        int softInputMode = activity.getWindow().getAttributes().softInputMode;

        // The value is masked by both SOFT_INPUT_MASK_ADJUST and SOFT_INPUT_ADJUST_NOTHING before
        // the comparison, so the throw happens only when every ADJUST_NOTHING bit is set in the
        // mode.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
                & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }

        // The listener is checked after the window mode, so when both are invalid, the
        // IllegalArgumentException about the mode is the one thrown.
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        // The library adds the layout listener to the content view and removes it again when the
        // activity is destroyed.
        KeyboardVisibilityEvent.setEventListener(activity, listener);
    }


    /**
     * Continues an action that needed permissions once the user has answered; requestCode selects
     * the action. Any denied entry makes the whole call a no-op.
     */
    public static void onPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        boolean allGranted = true;
        // An empty grantResults array leaves allGranted true, so the matching action still runs.
        for(int grantResult : grantResults) {
            if(grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if(!allGranted){
            return;
        }
        // Codes 1, 2 and 3 go to the ImagePicker singleton and need no saved arguments. The checks
        // are separate ifs, but any code matches at most one of them.
        if(requestCode == 2) {
            ImagePicker.instance.openGalleryPicker(activity, true);
        }
        if(requestCode == 1) {
            ImagePicker.instance.launchCamera(activity);
        }
        if(requestCode == 3){
            ImagePicker.instance.openFilePicker(activity, true);
        }
        if(requestCode == 4){
            // Codes 4, 5, 6 and 13 use the application context and the arguments stored in
            // pendingExtras; if none were stored, nothing happens.
            Context context = activity.getApplicationContext();
            if(pendingExtras != null) {
                ApiRequests apiRequests = new ApiRequests(context);
                apiRequests.saveRequestAttachment(pendingExtras.getString("id"), pendingExtras.getString("name"));
                // Clearing the field right after the request is issued makes the stored arguments
                // single-use.
                pendingExtras = null;
            }
        }

        if(requestCode == 5) {
            Context context = activity.getApplicationContext();
            if (pendingExtras != null) {
                ApiRequests apiRequests = new ApiRequests(context);
                apiRequests.downloadMedicalCardFile(pendingExtras.getString("id"));
                pendingExtras = null;
            }
        }
        if(requestCode == 6) {
            Context context = activity.getApplicationContext();
            if (pendingExtras != null) {
                ApiRequests apiRequests = new ApiRequests(context);
                apiRequests.downloadMedicalCardP7s(pendingExtras.getString("id"));
                pendingExtras = null;
            }
        }

        if(requestCode == 13) {
            Context context = activity.getApplicationContext();
            if (pendingExtras != null) {
                ApiRequests apiRequests = new ApiRequests(context);
                apiRequests.requestPrescriptionFile(pendingExtras.getString("id"));
                pendingExtras = null;
            }
        }
    }

    /**
     * Returns null when no locale was stored, which is the -1 default. A stored 5 selects the kz
     * tag, and any other stored number selects the ru tag.
     */
    public static Locale getSavedLocale(Context context){
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        if(-1 == preferences.getInt("locale", -1)){
            return null;
        }else{
            LocaleDates.LocaleTag localeTag;
            if(5 == preferences.getInt("locale", -1)){
               localeTag = LocaleDates.LocaleConstants.kzTag;
            }else{
                localeTag = LocaleDates.LocaleConstants.ruTag;
            }
            // The Locale is built from the tag's language and country fields; the tag object
            // itself is not returned.
            Locale newLocale = new Locale(localeTag.language, localeTag.country);
            return newLocale;
        }
    }

    /**
     * Callers must use the returned context. On newer platforms the locale lives only in a new
     * configuration context, while the original context's resources stay unchanged.
     */
    public static Context applySavedLocale(Context context) {
        // Locale switching applies to two brand tags only; any other brand gets the context back
        // untouched, as does a missing saved locale.
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) && !LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            return context;
        }
        Locale locale = getSavedLocale(context);
        if (locale == null) {
            return context;
        }
        // Locale.setDefault changes the JVM-wide default, so date and number formatting elsewhere
        // in the process follows the saved locale too.
        Locale.setDefault(locale);
        // The comparison is strict, so API level N itself takes the older branch, which mutates
        // the shared Resources configuration in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // The configuration is copied before setLocale, so the original context's
            // configuration object is not modified.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Keeps the device default only when its language is kk; every other language, including ru in
     * another country, yields a new ru_RU locale.
     */
    public static Locale getDefaultLocale(){
        if(Locale.getDefault().getLanguage().equals("kk")){
            return Locale.getDefault();
        }else{
            return  new Locale("ru", "RU");
        }
    }

    /**
     * A null view or null text is ignored; otherwise the text goes to the accessibility service to
     * be spoken.
     */
    @SuppressLint("NewApi")
    public static void announceText(View view, CharSequence text){
        if(view != null && text != null) {
            view.announceForAccessibility(text);
        }
    }

    /**
     * Keeps the reserve view at the top of mainLayout in step with AppState. When a reserve
     * exists, the view is inflated once and inserted at index 0; otherwise it is removed. A null
     * mainLayout does nothing.
     */
    public static void updateReserveView(Context context, ViewGroup mainLayout, OnActionListener onActionListener) {
        if (mainLayout != null) {
            if (AppState.getInstance().views.reserve != null) {
                View reserveLayout;
                if (mainLayout.findViewById(R.id.reserve_view_layout) == null) {
                    // attachToRoot is false, so the layout params come from mainLayout while the
                    // view is added by hand at index 0, the first child position.
                    reserveLayout = LayoutInflater.from(context).inflate(R.layout.reserve_view, mainLayout, false);
                    mainLayout.addView(reserveLayout, 0);
                } else {
                    reserveLayout = mainLayout.findViewById(R.id.reserve_view_layout);
                }
                final View view = reserveLayout;

                // A new listener replaces the previous one on every call, so repeated calls do not
                // stack click handlers.
                AuthorizedClickListener authorizedClickListener = new AuthorizedClickListener(onActionListener, mainLayout);
                view.setOnClickListener(authorizedClickListener);
            } else {
                if (mainLayout.findViewById(R.id.reserve_view_layout) != null) {
                    mainLayout.removeView(mainLayout.findViewById(R.id.reserve_view_layout));
                }
            }
        }
    }

    /**
     * Turns one server chat record into the list item type chosen by its action string, and
     * unknown actions yield a BlankItem. item.action must be non-null, because equals is called on
     * it first.
     */
    public static ChatListItem toChatListItem(ChatItem item) {
        // The stub action returns before any date parsing, so a stub needs no creationTime.
        if (item.action.equals("attachment_added_stub")) {
            return new LoadingItem();
        }
        String authorId = item.authorId;
        BaseUserInfo userInfo = AppState.getInstance().userInfo;
        // An item counts as the user's own only when AppState has user info and its id equals the
        // author id; a null author id gives false.
        boolean isOwn = userInfo != null && userInfo.id.equals(authorId);

        String date = item.creationTime;
        // date and time start as the raw creationTime and are replaced only when the ISO parse
        // succeeds, so an unparsable timestamp is passed on verbatim.
        try {
            date = LocaleDates.formatDateTime(LocaleDates.isoDateTime.parse(date));
        } catch (ParseException ignored) {
        }
        String time = item.creationTime;
        try {
            Date parsed = LocaleDates.isoDateTime.parse(time);
            new GregorianCalendar().setTime(parsed);
            new GregorianCalendar().setTime(new Date(System.currentTimeMillis()));
            time = LocaleDates.time.format(parsed);
        } catch (ParseException ignored) {
        }
        // isSip is true only for the exact message text sip, and only the ChatSystemItem cases use
        // it.
        boolean isSip = item.message != null && item.message.equals("sip");

        // A String switch compares with equals, so action matching is case-sensitive. The numbers
        // given to ChatSystemItem are passed through as they stand.
        switch (item.action) {
            case "message_sent":
                // The read flag is true only when the status is read; a null or any other status
                // gives false.
                return new ChatMessageItem(time, item.message, isOwn,
                        item.status != null && item.status.equals("read"));
            case "conversation_missed":
                return new ChatSystemItem(7, time, date, isSip);
            case "conversation_taken":
                return new ChatSystemItem(8, time, date, isSip);
            case "conversation_finished":
                return new ChatSystemItem(9, time, date, isSip);
            case "conversation_dropped":
                return new ChatSystemItem(12, time, date, isSip);
            case "attachment_added":
                // Attachments split on isIconAttachment: icon items also carry the message text,
                // while plain image items carry only the bitmap.
                if (item.isIconAttachment()) {
                    return new IconItem(item.getBitmap(), time, item.message, isOwn,
                            item.status != null && item.status.equals("read"));
                }
                return new ImageItem(item.getBitmap(), time, isOwn,
                        item.status != null && item.status.equals("read"));
            case "request_initiated":
                return new RequestInitiatedItem(date);
            case "conclusion_added":
                return new ChatConclusionItem(item.message, date);
            // A conclusion whose full text is non-null becomes a text item. Otherwise, including
            // when the holder is null, ConclusionItem gets the holder and the medications.
            case "new_conclusion_added": {
                ConclusionHolder conclusion = item.conclusion;
                if (conclusion != null) {
                    String fullText = conclusion.conclusion.fullText;
                    if (fullText != null) {
                        return new ChatConclusionItem(fullText, date);
                    }
                }
                return new ConclusionItem(item.conclusion, date, item.medications);
            }
            case "request_solved":
                return new ChatRequestInfoItem(time);
            case "request_solved_by_error":
                return new ChatRequestSolvedItem(time);
            case "system":
                return new ChatSimpleSystemItem(time, item.message);
            case "request_canceled_by_doctor":
                return new ChatSystemItem(15, time, date, isSip);
            case "request_canceled_by_user":
                return new ChatSystemItem(16, time, date, isSip);
            case "money_refund":
                return new ChatSystemItem(17, time, date, isSip);
            case "ellipsis":
                return new PlaceholderItem();
            case "offer_user_buy_checkup":
                return new ChatCheckupOfferItem(item.checkupOffer, time);
            case "laboratory_order":
                return new LaboratoryOrderItem(item.laboratoryOrder, time);
            case "date_chat_item":
                // DateItem gets the raw creationTime, not the formatted date or time computed
                // above.
                return new DateItem(item.creationTime);
            case "offer_user_request":
                return new RequestOfferItem(item.requestOffer, time);
            default:
                return new BlankItem();
        }
    }

    /**
     * Loads interpolator from <code>resources</code>
     *
     * @param context to get interpolator from
     * @param id      of interpolator resource to load
     * @return loaded interpolator
     * @throws Resources.NotFoundException if the given ID does not exist
     */
    public static Interpolator loadInterpolator(Context context, int id) throws Resources.NotFoundException {
        // From Lollipop on, the platform loader handles every id, including the material
        // interpolator ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AnimationUtils.loadInterpolator(context, id);
        }

        XmlResourceParser parser = null;
        try {
            // Below Lollipop, the three material interpolator ids are mapped to their androidx
            // equivalents without reading any XML.
            if (id == android.R.interpolator.fast_out_linear_in) {
                return new FastOutLinearInInterpolator();
            }

            if (id == android.R.interpolator.fast_out_slow_in) {
                return new FastOutSlowInInterpolator();
            }

            if (id == android.R.interpolator.linear_out_slow_in) {
                return new LinearOutSlowInInterpolator();
            }

            // Any other id is read as animation XML and parsed by parseInterpolator; the parser is
            // closed in finally, whether parsing succeeds or throws.
            parser = context.getResources().getAnimation(id);

            context.getResources();
            context.getTheme();
            return parseInterpolator(context, parser);

        } catch (XmlPullParserException parseException) {
            // Parse and I/O failures are rethrown as NotFoundException, with the id in hex and the
            // original exception as the cause, so callers see only the declared exception type.
            Resources.NotFoundException resourceNotFoundException = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(id));
            resourceNotFoundException.initCause(parseException);
            throw resourceNotFoundException;
        } catch (IOException ioException) {
            Resources.NotFoundException resourceNotFoundException = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(id));
            resourceNotFoundException.initCause(ioException);
            throw resourceNotFoundException;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Parses interpolator from  xml resource <br>
     * supported values: <br>
     * accelerateInterpolator<br>
     * accelerateDecelerateInterpolator<br>
     * anticipateInterpolator<br>
     * anticipateOvershootInterpolator<br>
     * bounceInterpolator<br>
     * cycleInterpolator<br>
     * decelerateInterpolator<br>
     * linearInterpolator<br>
     * overshootInterpolator<br>
     * pathInterpolator<br>
     *
     * @param context current context of app
     * @param parser  parser for parsing element of interpolator
     * @return parsed interpolator, if element name is recognized
     * @throws XmlPullParserException
     * @throws IOException
     * @throws RuntimeException if element name is not recognized
     * @see #loadInterpolator(Context, int)
     */
    public static Interpolator parseInterpolator(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        Interpolator interpolator = null;

        // The starting depth bounds the loop: it stops at the end tag that closes the element the
        // parser started in, or at the end of the document.
        int depth = parser.getDepth();

        int type;

        // Every start tag inside replaces interpolator, so when there are several recognized
        // elements the last one wins; a body with no elements returns null.
        while (((type = parser.next()) != XmlPullParser.END_TAG
                || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // The attribute set wraps the live parser, so it is valid only while the parser stays
            // on this tag; each constructor below reads it immediately.
            AttributeSet attrs = Xml.asAttributeSet(parser);

            String name = parser.getName();

            if (name.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (name.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator(context, attrs);
            } else if (name.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(context, attrs);
            } else if (name.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (name.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(context, attrs);
            } else if (name.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(context, attrs);
            } else if (name.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(context, attrs);
            } else if (name.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(context, attrs);
            } else if (name.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            } else if (name.equals("pathInterpolator")) {
                interpolator = new PathInterpolatorCompat(context, attrs, parser);
            } else {
                throw new RuntimeException("Unknown interpolator name: " + parser.getName());
            }
        }
        return interpolator;
    }

    /**
     * Creates instance of {@link Animator} subclass (<code>ValueAnimator</code>, <code>ObjectAnimator</code> or <code>AnimatorSet</code>)
     * parsed from xml resource via <code>parser</code><br>
     *
     * @param context   to load interpolators
     * @param res       current resources of app
     * @param parser    parser to get parameter for animator
     * @param pathScale scale of the allowed error when sampling path data
     * @return created animator
     * @throws XmlPullParserException
     * @throws IOException
     * @throws RuntimeException if element name is unknown
     * @see #createPropertyValuesHolder(TypedArray, int, int, int, String)
     */
    public static Animator parseAnimator(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pathScale) throws XmlPullParserException, IOException {

        // animator holds the element parsed most recently at this level and is what the method
        // returns; childAnims collects the animators that belong to parent.
        Animator animator = null;
        ArrayList<Animator> childAnims = null;

        // As in parseInterpolator, the starting depth limits the loop to the children of the
        // current element.
        int depth = parser.getDepth();

        int type;

        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // gotValues marks a propertyValuesHolder element. Such an element configures the
            // animator parsed before it rather than being a child animation, so it is kept out of
            // childAnims.
            boolean gotValues = false;

            if (name.equals("objectAnimator")) {
                ObjectAnimator objectAnimator = new ObjectAnimator();
                // The ObjectAnimator is created here and filled in place, since parseValueAnimator
                // returns the same instance when it is given one.
                parseValueAnimator(context, res, theme, attrs, objectAnimator, pathScale, parser);
                animator = objectAnimator;
            } else if (name.equals("animator")) {
                animator = parseValueAnimator(context, res, theme, attrs, null, pathScale, parser);
            } else if (name.equals("set")) {
                // A set recurses with itself as parent and its own ordering attribute, so its
                // children are attached inside the recursion. The set then joins the outer
                // parent's children like any other animator.
                animator = new AnimatorSet();
                TypedArray arrayAnimatorSet = TypedArrayUtils.obtainAttributes(res, theme, attrs, AnimatorStyleables.ANIMATOR_SET);

                // ordering defaults to 0, which the recursive call treats as playing together; any
                // other value plays the children in sequence.
                int ordering = TypedArrayUtils.getNamedInt(arrayAnimatorSet, parser, "ordering", 0, 0);
                parseAnimator(context, res, theme, parser, attrs, (AnimatorSet) animator, ordering, pathScale);
                arrayAnimatorSet.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                // This branch walks sibling propertyValuesHolder elements up to the enclosing end
                // tag, builds one holder for each, and applies them to the animator parsed before
                // this element.
                PropertyValuesHolder[] holders = null;
                ArrayList<PropertyValuesHolder> holderList = null;

                // holderAttrs is taken once from the parser at the first holder element and is
                // reused for each holder below.
                AttributeSet holderAttrs = Xml.asAttributeSet(parser);
                while (true) {

                    int event = parser.getEventType();
                    if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    if (event != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }

                    name = parser.getName();
                    gotValues = false;
                    if (name.equals("propertyValuesHolder")) {


                        TypedArray arrayHolder = TypedArrayUtils.obtainAttributes(res, theme, holderAttrs, AnimatorStyleables.PROPERTY_VALUES_HOLDER);
                        String propertyName = TypedArrayUtils.getNamedString(arrayHolder, parser, "propertyName", 3);
                        // valueType defaults to undefined, which lets the keyframes or the values
                        // themselves decide between float and color.
                        int valueType = TypedArrayUtils.getNamedInt(arrayHolder, parser, "valueType", 2, VALUE_TYPE_UNDEFINED);

                        ArrayList<Keyframe> keyframeList = null;
                        int keyframeValueType = valueType;
                        // Reads keyframe children until the parser reaches the next end tag.
                        while (true) {
                            event = parser.next();
                            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                                break;
                            }

                            name = parser.getName();
                            if (name.equals("keyframe")) {
                                // With no declared type, the first keyframe decides it: a
                                // color-typed value makes the whole holder a color holder, and
                                // anything else makes it float.
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AnimatorStyleables.KEYFRAME);
                                    TypedValue value = TypedArrayUtils.peekNamedValue(array, parser, "value", 0);

                                    boolean hasValue = (value != null);
                                    keyframeValueType = hasValue && isInSdkRange(value.type) ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
                                    array.recycle();
                                }

                                TypedArray arrayKeyframe = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), AnimatorStyleables.KEYFRAME);

                                // A missing fraction is stored as -1, a marker that the
                                // normalisation pass below replaces with an evenly spaced value.
                                float fraction = TypedArrayUtils.getNamedFloat(arrayKeyframe, parser, "fraction", 3, -1f);

                                TypedValue value = TypedArrayUtils.peekNamedValue(arrayKeyframe, parser, "value", 0);
                                boolean hasValue = (value != null);

                                int keyframeType = keyframeValueType;
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    keyframeType = hasValue && isInSdkRange(value.type) ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
                                }

                                Keyframe keyframe;
                                // A keyframe with a value stores it as a float or an int according
                                // to its type; int and color both store an int, and a color holder
                                // later gets an ARGB evaluator. A keyframe without a value gets
                                // only its fraction.
                                if (hasValue) {
                                    switch (keyframeType) {
                                        case VALUE_TYPE_FLOAT:
                                            float valueValueFloat = TypedArrayUtils.getNamedFloat(arrayKeyframe, parser, "value", 0, 0f);
                                            keyframe = Keyframe.ofFloat(fraction, valueValueFloat);
                                            break;
                                        case VALUE_TYPE_INT:
                                        case VALUE_TYPE_COLOR:
                                            int valueValueInt = TypedArrayUtils.getNamedInt(arrayKeyframe, parser, "value", 0, 0);
                                            keyframe = Keyframe.ofInt(fraction, valueValueInt);
                                            break;
                                        default:
                                            keyframe = null;
                                            break;
                                    }

                                } else {
                                    keyframe = (keyframeType == VALUE_TYPE_FLOAT) ?
                                            Keyframe.ofFloat(fraction) :
                                            Keyframe.ofInt(fraction);
                                }

                                // Only a positive resource id loads a per-keyframe interpolator; 0
                                // means none.
                                int resID = TypedArrayUtils.getNamedResourceId(arrayKeyframe, parser, "interpolator", 1, 0);
                                if (resID > 0) {
                                    Interpolator interpolator = loadInterpolator(context, resID);
                                    keyframe.setInterpolator(interpolator);
                                }
                                arrayKeyframe.recycle();

                                if (keyframe != null) {
                                    if (keyframeList == null) {
                                        keyframeList = new ArrayList<Keyframe>();
                                    }
                                    keyframeList.add(keyframe);
                                }

                                parser.next();
                            }
                        }

                        PropertyValuesHolder propertyValuesHolder = null;

                        int size;
                        // Normalisation pads or clamps the list so it spans fractions 0 to 1, then
                        // fills in every -1 fraction.
                        if (keyframeList != null && (size = keyframeList.size()) > 0) {
                            Keyframe keyframe = keyframeList.get(0);
                            Keyframe endKeyframe = keyframeList.get(size - 1);
                            float endFraction = endKeyframe.getFraction();
                            // A last fraction below 0 is moved to 1. One between 0 and 1 gets a
                            // valueless clone appended at 1, so fractions 0.2 and 0.6 gain a third
                            // keyframe at 1.
                            if (endFraction < 1f) {
                                if (endFraction < 0f) {
                                    endKeyframe.setFraction(1f);
                                } else {
                                    keyframeList.add(keyframeList.size(), cloneKeyframe(endKeyframe, 1f));
                                    ++size;
                                }
                            }

                            // The first keyframe is treated the same way: below 0 it becomes 0,
                            // and above 0 a clone at 0 is inserted in front of it.
                            float startFraction = keyframe.getFraction();
                            if (startFraction != 0f) {
                                if (startFraction < 0f) {
                                    keyframe.setFraction(0f);
                                } else {
                                    keyframeList.add(0, cloneKeyframe(keyframe, 0f));
                                    ++size;
                                }
                            }

                            Keyframe[] keyframes = new Keyframe[size];
                            keyframeList.toArray(keyframes);
                            for (int i = 0; i < size; ++i) {
                                Keyframe keyframe1 = keyframes[i];
                                // Unset fractions in the middle share the gap between their known
                                // neighbours evenly. For fractions 0, -1, -1, 1 the run covers
                                // indices 1 to 2 and the gap is (1 - 0) / 3, so index 1 gets 0.333
                                // and index 2 gets 0.667.
                                if (keyframe1.getFraction() < 0f) {
                                    if (i == 0) {
                                        keyframe1.setFraction(0f);
                                    } else if (i == size - 1) {
                                        keyframe1.setFraction(1f);
                                    } else {
                                        // figure out the start/end parameters of the current gap
                                        // in fractions and distribute the unset keyframes within
                                        // that gap
                                        int startIndex = i;
                                        int endIndex = i;
                                        // The scan stops before the last slot, so the right
                                        // neighbour at endIndex + 1 always exists.
                                        for (int j = i + 1; j < size - 1; ++j) {
                                            if (keyframes[j].getFraction() >= 0f) {
                                                break;
                                            }
                                            endIndex = j;
                                        }
                                        float gap =
                                                (keyframes[endIndex + 1].getFraction() -
                                                        keyframes[startIndex - 1].getFraction()) /
                                                        (endIndex - startIndex + 2);
                                        for (int j = startIndex; j <= endIndex; ++j) {
                                            keyframes[j].setFraction(
                                                    keyframes[j - 1].getFraction() + gap
                                            );
                                        }
                                    }
                                }
                            }
                            propertyValuesHolder = PropertyValuesHolder.ofKeyframe(propertyName, keyframes);
                            if (keyframeValueType == VALUE_TYPE_COLOR) {
                                propertyValuesHolder.setEvaluator(ArgbEvaluator.getInstance());
                            }

                        }
                        // The keyframe holder takes priority; only when no keyframes were read
                        // does the holder fall back to the from and to values at indices 0 and 1
                        // of the holder array.
                        if (propertyValuesHolder == null) {
                            propertyValuesHolder = createPropertyValuesHolder(arrayHolder, valueType, 0, 1, propertyName);
                        }

                        if (propertyValuesHolder != null) {
                            if (holderList == null) {
                                holderList = new ArrayList<PropertyValuesHolder>();
                            }
                            holderList.add(propertyValuesHolder);
                        }

                        arrayHolder.recycle();

                    }
                    parser.next();
                }

                if (holderList != null) {
                    int size = holderList.size();
                    holders = new PropertyValuesHolder[size];
                    for (int i = 0; i < size; ++i) {
                        holders[i] = holderList.get(i);
                    }
                }

                // Holders are applied only when the animator parsed before this element is a
                // ValueAnimator, ObjectAnimator included; after a set, or with no earlier
                // animator, they are dropped.
                if (holders != null && animator instanceof ValueAnimator) {
                    ValueAnimator valueAnimator = (ValueAnimator) animator;
                    valueAnimator.setValues(holders);
                }
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator>();
                }
                childAnims.add(animator);
            }
        }

        // Children are attached once, after the loop, in document order. A sequenceOrdering of 0
        // plays them together, and any other value plays them one after another.
        if (parent != null && childAnims != null) {
            Animator[] animsArray = new Animator[childAnims.size()];
            int index = 0;
            for (Animator anim : childAnims) {
                animsArray[index++] = anim;
            }
            if (sequenceOrdering == 0) {
                parent.playTogether(animsArray);
            } else {
                parent.playSequentially(animsArray);
            }
        }
        return animator;
    }

    /**
     * Creates <code>ValueAnimator</code> instance parsed from <code>parser</code> or sets its parameters from <code>set</code>
     * to <code>animator</code>
     *
     * @param context   to load interpolator if exist
     * @param res       resources of app
     * @param set       current attributes set
     * @param animator  to set parameter from <code>set</code> to
     * @param pathScale scale of the allowed error when sampling path data
     * @param parser    to parse animator from
     * @return created, if <code>animator</code> is <code>null</code>, otherwise the same instance
     */
    public static ValueAnimator parseValueAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet set, ValueAnimator animator, float pathScale, XmlPullParser parser) throws Resources.NotFoundException {
        // When arrayObjectAnim is non-null, the result is treated as an ObjectAnimator further
        // down.
        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(res, theme, set, AnimatorStyleables.ANIMATOR);
        TypedArray arrayObjectAnim = TypedArrayUtils.obtainAttributes(res, theme, set, AnimatorStyleables.PROPERTY_ANIMATOR);

        ValueAnimator resultAnimator;

        resultAnimator = (animator == null) ? new ValueAnimator() : animator;

        // Absent attributes give a 300 ms duration, no start delay and an undefined value type.
        long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, VALUE_TYPE_UNDEFINED);

        // Values are set only when both valueFrom and valueTo are present; otherwise the animator
        // keeps whatever values it already had.
        if (TypedArrayUtils.hasAttribute(parser, "valueFrom") && TypedArrayUtils.hasAttribute(parser, "valueTo")) {
            if (valueType == VALUE_TYPE_UNDEFINED) {
                TypedValue value = arrayAnimator.peekValue(5);

                boolean hasValue = (value != null);

                int type = hasValue ? value.type : 0;

                TypedValue endValue = arrayAnimator.peekValue(6);

                boolean hasEndValue = (endValue != null);
                int endType = hasEndValue ? endValue.type : 0;

                // A color-typed start or end value turns the pair into a color animation, and
                // otherwise floats are used; a color valueFrom with a plain number as valueTo
                // still counts as color.
                valueType = ((hasValue && isInSdkRange(type)) || (hasEndValue && isInSdkRange(endType))) ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
            }

            // VALUE_FROM and VALUE_TO are the same attribute indices that were just peeked as 5
            // and 6.
            PropertyValuesHolder valuesHolder = createPropertyValuesHolder(arrayAnimator, valueType, VALUE_FROM, VALUE_TO, "");

            if (valuesHolder != null) {
                resultAnimator.setValues(valuesHolder);
            }
        }

        resultAnimator.setDuration(duration);
        resultAnimator.setStartDelay(startDelay);

        // repeatCount defaults to 0, which plays once, and repeatMode defaults to RESTART.
        resultAnimator.setRepeatCount(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatCount", 3, 0));
        resultAnimator.setRepeatMode(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatMode", 4, ValueAnimator.RESTART));
        if (arrayObjectAnim != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) resultAnimator;

            // pathData takes precedence over propertyName. When it is present, the path is sampled
            // into x and y arrays, and at least one of propertyXName or propertyYName must be set.
            String pathData = TypedArrayUtils.getNamedString(arrayObjectAnim, parser, "pathData", 1);
            if (pathData != null) {
                String propertyXName = TypedArrayUtils.getNamedString(arrayObjectAnim, parser, "propertyXName", 2);
                String propertyYName = TypedArrayUtils.getNamedString(arrayObjectAnim, parser, "propertyYName", 3);

                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnim.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }
                Path path = PathParser.createPathFromPathData(pathData);
                // The allowed sampling error scales with pathScale; a pathScale of 1 gives 0.5
                // units between samples.
                final float error = 0.5f * pathScale; //max error
                PathMeasure pathMeasure = new PathMeasure(path, false);
                ArrayList<Float> contourLengths=new ArrayList<>();
                contourLengths.add(0f);
                float pathLength=0;
                // contourLengths holds cumulative start offsets: for contours of length 10 and 30
                // it becomes 0, 10, 40, and pathLength ends at 40.
                do {
                    pathLength += pathMeasure.getLength();
                    contourLengths.add(pathLength);
                } while (pathMeasure.nextContour());


                // A new PathMeasure restarts at the first contour, since the previous one was
                // advanced past the last contour.
                pathMeasure = new PathMeasure(path, false);

                int maxFramesCount=100;
                // Samples are spaced about error apart and capped at 100. A length of 20 with
                // error 0.5 gives 41 samples at step 0.5; a length of 200 would give 401, capped
                // to 100 at step 200 / 99.
                int numSamples = Math.min(maxFramesCount, (int)(pathLength / error) + 1);
                float[] x = new float[numSamples];
                float[] y = new float[numSamples];
                float[] tan = new float[2];
                float step = pathLength / (numSamples - 1);
                float distance = 0;
                int currentContour = 0;
                for (int i = 0; i < numSamples; ++i) {
                    // The distance is made relative to the current contour's start. getPosTan
                    // writes the position into tan, so x and y receive coordinates, not tangents.
                    pathMeasure.getPosTan(distance - contourLengths.get(currentContour), tan, null );
                    x[i] = tan[0];
                    y[i] = tan[1];
                    distance += step;
                    // Once the distance passes the next cumulative offset, sampling moves on to
                    // the next contour.
                    if (currentContour + 1 < contourLengths.size() && distance > contourLengths.get(currentContour + 1)) {
                        pathMeasure.nextContour();
                        currentContour++;
                    }
                }


                PropertyValuesHolder x_pvh = null;
                PropertyValuesHolder y_pvh = null;
                if (propertyXName != null) {
                    x_pvh = PropertyValuesHolder.ofFloat(propertyXName, x);
                }
                if (propertyYName != null) {
                    y_pvh = PropertyValuesHolder.ofFloat(propertyYName, y);
                }

                // Only the non-null holders are passed to setValues.
                if (x_pvh == null) {
                    objectAnimator.setValues(y_pvh);
                } else if (y_pvh == null) {
                    objectAnimator.setValues(x_pvh);
                } else {
                    objectAnimator.setValues(x_pvh, y_pvh);
                }

            } else {
                objectAnimator.setPropertyName(TypedArrayUtils.getNamedString(arrayObjectAnim, parser, "propertyName", 0));
            }
        }
        // Interpolator resource ids are loaded through loadInterpolator; 0 or a missing attribute
        // keeps the animator's default interpolator.
        int resID = TypedArrayUtils.getNamedResourceId(arrayAnimator, parser, "interpolator", 0, 0);
        if (resID > 0) {
            resultAnimator.setInterpolator(loadInterpolator(context, resID));
        }

        // Both typed arrays are recycled after their last read.
        arrayAnimator.recycle();
        if(arrayObjectAnim!=null){
            arrayObjectAnim.recycle();
        }
        return resultAnimator;
    }

    /**
     * Builds a holder from the typed values at startIndex and endIndex. If one is missing, a
     * single-value holder is made; with neither, the result is null. valueType chooses float, int,
     * color or path handling, and undefined is resolved first.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray arrayAnimator, int valueType, int startIndex, int endIndex, String propertyName) {
        PropertyValuesHolder valuesHolder;
        TypedValue startValue = arrayAnimator.peekValue(startIndex);

        boolean hasStartValue = startValue != null;

        int startValueType = hasStartValue ? startValue.type : 0;

        TypedValue endValue = arrayAnimator.peekValue(endIndex);
        boolean hasEndValue = endValue != null;
        int endValueType = hasEndValue ? endValue.type : 0;

        // an undefined type becomes a color when either value is a color, otherwise a float
        if (valueType == VALUE_TYPE_UNDEFINED) {
            valueType = ((hasStartValue && isInSdkRange(startValueType)) || (hasEndValue && isInSdkRange(endValueType))) ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
        }

        boolean getFloats = (valueType == VALUE_TYPE_FLOAT);

        // Path strings become node arrays animated by PathDataEvaluator. When both are present
        // they must be morphable, or InflateException is thrown; when only one is present, it
        // gives a one-value holder.
        if (valueType == VALUE_TYPE_PATH) {
            String fromPathString = arrayAnimator.getString(startIndex);
            String toPathString = arrayAnimator.getString(endIndex);

            PathParser.PathDataNode[] fromNodes = PathParser.createNodesFromPathData(fromPathString);
            PathParser.PathDataNode[] toNodes = PathParser.createNodesFromPathData(toPathString);

            if (fromNodes != null || toNodes != null) {

                if (fromNodes != null) {
                    PathDataEvaluator pathDataEvaluator = new PathDataEvaluator();
                    if (toNodes != null) {
                        if (PathParser.canMorph(fromNodes, toNodes)) {
                            valuesHolder = PropertyValuesHolder.ofObject(propertyName, pathDataEvaluator, fromNodes, toNodes);
                        } else {
                            throw new InflateException(" Can't morph from " + fromPathString + " to " + toPathString);
                        }
                    } else {
                        valuesHolder = PropertyValuesHolder.ofObject(propertyName, pathDataEvaluator, new Object[]{fromNodes});
                    }
                } else if (toNodes != null) {
                    valuesHolder = PropertyValuesHolder.ofObject(propertyName, new PathDataEvaluator(), new Object[]{toNodes});
                } else {
                    valuesHolder = null;
                }

            } else {
                valuesHolder = null;
            }
        } else {
            // Color holders get the ARGB evaluator, while int and float holders keep the default
            // evaluator.
            ArgbEvaluator evaluator = (valueType == VALUE_TYPE_COLOR) ? ArgbEvaluator.getInstance() : null;
            if (getFloats) {
                if (hasStartValue) {
                    // Dimension values are resolved to pixels with getDimension; other values are
                    // read as plain floats, defaulting to 0.
                    float startFloatValue = startValueType == TypedValue.TYPE_DIMENSION ? arrayAnimator.getDimension(startIndex, 0f) : arrayAnimator.getFloat(startIndex, 0f);
                    if (hasEndValue) {
                        float endFloatValue = endValueType == TypedValue.TYPE_DIMENSION ? arrayAnimator.getDimension(endIndex, 0f) : arrayAnimator.getFloat(endIndex, 0f);
                        valuesHolder = PropertyValuesHolder.ofFloat(propertyName, startFloatValue, endFloatValue);
                    } else {
                        valuesHolder = PropertyValuesHolder.ofFloat(propertyName, startFloatValue);
                    }
                } else {
                    float endFloatValue = endValueType == TypedValue.TYPE_DIMENSION ? arrayAnimator.getDimension(endIndex, 0f) : arrayAnimator.getFloat(endIndex, 0f);
                    valuesHolder = PropertyValuesHolder.ofFloat(propertyName, endFloatValue);
                }
            } else {
                if (hasStartValue) {
                    // For int and color holders, dimensions are truncated to whole pixels,
                    // color-typed values are read with getColor, and anything else is read with
                    // getInt.
                    int startIntValue = (startValueType == TypedValue.TYPE_DIMENSION) ? (int) arrayAnimator.getDimension(startIndex, 0f)
                            : isInSdkRange(startValueType) ? arrayAnimator.getColor(startIndex, 0) : arrayAnimator.getInt(startIndex, 0);
                    if (hasEndValue) {
                        int endIntValue = (endValueType == TypedValue.TYPE_DIMENSION) ? (int) arrayAnimator.getDimension(endIndex, 0f)
                                : isInSdkRange(endValueType) ? arrayAnimator.getColor(endIndex, 0) : arrayAnimator.getInt(endIndex, 0);
                        valuesHolder = PropertyValuesHolder.ofInt(propertyName, startIntValue, endIntValue);
                    } else {
                        valuesHolder = PropertyValuesHolder.ofInt(propertyName, startIntValue);
                    }
                } else if (hasEndValue) {
                    int endIntValue = (endValueType == TypedValue.TYPE_DIMENSION) ? (int) arrayAnimator.getDimension(endIndex, 0f)
                            : isInSdkRange(endValueType) ? arrayAnimator.getColor(endIndex, 0) : arrayAnimator.getInt(endIndex, 0);
                    valuesHolder = PropertyValuesHolder.ofInt(propertyName, endIntValue);
                } else {
                    valuesHolder = null;
                }
            }
            if (valuesHolder != null && evaluator != null) {
                valuesHolder.setEvaluator(evaluator);
            }
        }
        return valuesHolder;
    }

    /**
     * Returns value unchanged when min <= value <= max; (11, 0, 10, count) fails with count is out
     * of range of [0, 10] (too high). Locale.US keeps the digits formatted the same on every
     * device.
     */
    public static long checkLongInRange(long value, long min, long max, String name) {
        if (value < min) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", name, min, max));
        } else if (value > max) {
            throw new IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", name, min, max));
        }
        return value;
    }
    /**
     * Zero passes; only a negative value throws, with the caller's message.
     */
    public static int requireNonNegative(int value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
    /**
     * Gives the forward distance from p1 to p0 on a ring of size modulus, in the range 0 to
     * modulus - 1. circularDiff(1, 4, 5) computes 1 - 4 = -3, which positiveMod turns into 2.
     */
    public static final int circularDiff(int p0, int p1, int modulus) {
        return positiveMod(positiveMod(p0, modulus) - positiveMod(p1, modulus), modulus);
    }
    /**
     * Java's % keeps the sign of x, so a negative result is shifted up once: positiveMod(-3, 5)
     * gives -3, then 2. A limit of 0 throws ArithmeticException.
     */
    public static final int positiveMod(int x, final int limit) {
        x = x % limit;
        if(x < 0) {
            x += limit;
        }
        return x;
    }

    /**
     * Returns the first child of the window's content frame, which is the root of the layout set
     * with setContentView, or null when nothing has been set.
     */
    public static View getContentView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Value-type codes used by the animator parsing methods; UNDEFINED means the type is inferred
     * from the values as color or float.
     */
    private static final int VALUE_TYPE_FLOAT = 0;
    private static final int VALUE_TYPE_INT = 1;
    private static final int VALUE_TYPE_PATH = 2;
    private static final int VALUE_TYPE_COLOR = 3;
    private static final int VALUE_TYPE_UNDEFINED = 4;

    /**
     * Attribute indices of valueFrom and valueTo in the animator attribute array, matching
     * peekValue(5) and peekValue(6) in parseValueAnimator.
     */
    private static final int VALUE_FROM = 5;
    private static final int VALUE_TO = 6;

    /**
     * Splits status codes into two groups: 2xx and 4xx give 0, while 3xx and everything else,
     * including 1xx and 5xx, give 1. So 404 gives 0 and 503 gives 1.
     */
    public static int classifyHttpStatus(int responseCode) {
        if (responseCode >= 200 && responseCode <= 299) return 0;
        if (responseCode >= 300 && responseCode <= 399) return 1;
        if (responseCode >= 400 && responseCode <= 499) return 0;
        return 1;
    }

    /**
     * <p>Hides virtual keyboard.</p>
     * <p>This method does nothing if no view has focus.</p>
     *
     * @param activity current using activity for calling method.
     */
    public static void hideKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    /**
     * <p>Forces virtual keyboard to show.</p>
     *
     * @param view focused on that view keyboard will be shown.
     */
    public static void showKeyboard(final View view) {
        // The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT marks the
        // request as not made explicitly by the user.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns false only when the stream reports more than 314,572,800 bytes (300 MiB) available,
     * after showing the file-too-large dialog. A null uri, an unopenable uri and a read error all
     * return true.
     */
    public static boolean isFileSizeAllowed(Context context, Uri uri) {
        if (uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                // available() counts the bytes readable without blocking, which for content
                // streams can be less than the full size.
                if (inputStream.available() > 1024 * 1024 * 300){
                    InfoDialogActivity.startIfAllowed(context,
                            context.getString(R.string.error_file_too_large),
                            context.getString(R.string.dialog_activity_ok));
                    return false;
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Builds multipart parts for an upload. A non-null url is taken as a local file path and
     * handed to buildUploadPartsFromPath, ignoring uri; otherwise the content uri is read fully
     * into memory. Returns null when the display name is missing or reading fails.
     */
    public static Map<String, RequestBody> buildUploadPartsFromUri(Context context, Uri uri, String url){
        if(url != null) {
            return buildUploadPartsFromPath(context, url, 0);
        }
        try {
            String mediaType = context.getContentResolver().getType(uri);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // The stream is read in chunks until its end. The body holds what was read into
            // it.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            byte[] byteArray = buffer.toByteArray();
            inputStream.close();
            Cursor returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            String fileName = null;
            try {
                if (returnCursor != null){
                    int nameIndex = 0;
                    // The file name comes from the DISPLAY_NAME column of the first row; an empty
                    // cursor leaves it null.
                    if (returnCursor.moveToFirst()) {
                        nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        fileName = returnCursor.getString(nameIndex);
                    }
                }
            } finally {
                if (returnCursor != null){
                    returnCursor.close();
                }
            }
            if (fileName != null) {
                RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), byteArray);
                Map<String, RequestBody> args = new HashMap<>();
                // The result has two entries: a fixed description part and the file part keyed by
                // contentDisposition(fileName).
                args.put("description",
                        RequestBody.create(MediaType.parse("multipart/form-data"), "Uploading file"));
                args.put(contentDisposition(fileName), fileBody);
                return args;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while buffering a large file is caught and turned into a null
            // result.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * delay counts the milliseconds already waited. While the body reports 0 bytes, the method
     * sleeps one second and calls itself with delay 1000, 2000 and so on up to 9000. At 10000 the
     * parts are built even if the file is still empty, so the calling thread waits at most about
     * ten seconds.
     */
    public static Map<String, RequestBody> buildUploadPartsFromPath(Context context, String path, int delay){
        File file = new File(path);
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "Uploading file");

        String mimeType = getMimeType(context, path);
        RequestBody requestBody = null;
        // Without a resolvable MIME type, no parts are built and null is returned.
        if(mimeType != null) {
            requestBody = RequestBody.create(MediaType.parse(mimeType), file);

            try {
                long size = requestBody.contentLength();
                // retry every second while the file is still empty, for up to ten seconds
                if(size == 0 && delay < 10000){
                    Thread.sleep(1000);
                    return buildUploadPartsFromPath(context, path, delay + 1000);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Map<String, RequestBody> args = new HashMap<>();
            args.put("description", description);

            args.put(contentDisposition(path), requestBody);
            return args;
        }
        return null;
    }

    /**
     * Returns the lowercased text after the last dot, ignoring any query string and cutting at a
     * percent sign or slash. photo.JPG?size=2 gives jpg, doc.pdf%20copy gives pdf, and a path with
     * no dot gives null.
     */
    public static String getFileExtension(String path) {
        if(path.contains("?")){
            path = path.substring(0, path.indexOf("?"));
        }
        if(path.lastIndexOf(".") == -1){
            return null;
        }else{
            String extension = path.substring( path.lastIndexOf(".") +1 );
            if(extension.contains("%")) {
                extension = extension.substring(0, extension.indexOf("%"));
            }
            if(extension.contains("/")) {
                extension = extension.substring(0, extension.indexOf("/"));
            }
            return extension.toLowerCase();
        }
    }

    /**
     * Builds a part key that closes the name with a quote and adds a filename attribute: a.pdf
     * becomes file"; filename="a.pdf". The path is inserted as given, including any folders.
     */
    public static String contentDisposition(String path) {
        return "file\"; filename=\"" + path + "\"";
    }

    /**
     * Tries four sources in order until one yields a type: the content resolver for a file uri, a
     * guess from the name, a lookup by extension, and finally characters read from the start of
     * the file. Returns null if all of them fail.
     */
    public static String getMimeType(Context context, String path){

        String type = context.getContentResolver().getType(Uri.fromFile(new File(path)));
        if(type == null){
            type = URLConnection.guessContentTypeFromName(path);
        }
        if(type == null) {
            String extension = getFileExtension(path);

            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if(type == null){
            String extension = null;
            File file = new File(path);

            FileInputStream is = null;
            try {
                is = new FileInputStream(file);

                // guess the extension from the letters at the start of the file
                byte buf[] = new byte[5];
                // Starting from the second byte, bytes are taken while each is an ASCII letter or
                // a value from 0 to 9, up to four bytes, and the lowercased result is looked up as
                // an extension. A failed read leaves extension null.
                is.read(buf, 0, buf.length);
                StringBuilder builder = new StringBuilder(buf.length);
                for (int i = 1; i < buf.length && ((buf[i] >= 'a' && buf[i] <= 'z') || (buf[i] >= 'A' && buf[i] <= 'Z') || (buf[i] >= 0 && buf[i] <= 9)); i++) {
                    builder.append((char)buf[i]);
                }

                extension = builder.toString().toLowerCase();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Writes data under the app's download folder under a free name: if report.pdf exists, it
     * tries report_1.pdf, then report_2.pdf, and so on. On success it shows a toast and opens the
     * file; otherwise, or on an I/O error, it shows the cannot-create dialog.
     */
    public static void saveFileToDownloads(Context context, byte[] data, String name){
        String baseDir = getAppDownloadDir(context);
        String dir = baseDir + "/" + name;
        File file = new File(dir);

        int attempt = 1;
        while(file.exists()){
            // Each candidate is derived from the original path, so suffixes do not pile up: the
            // second try is report_2.pdf, not report_1_2.pdf.
            File candidate = new File(getMatchedCandidate(dir, "_" + String.valueOf(attempt++)));
            file = candidate;
        }

        dir = file.getAbsolutePath();

        file = new File(dir);
        try {
            // The file is created only when its canonical path lies under the download folder, so
            // a name whose .. segments lead elsewhere ends in the error dialog. createNewFile also
            // fails if the name was taken in the meantime.
            if(isInsideDir(new File(baseDir), file) && file.createNewFile()) {
                String path = file.getAbsolutePath();
                FileOutputStream outputStream = new FileOutputStream(path);
                outputStream.write(data);
                outputStream.close();

                Toast.makeText(context, context.getString(R.string.file_was_saved), Toast.LENGTH_SHORT).show();
                NotificationHelper.openFile(context, file);
            }else{
                InfoDialogActivity.startIfAllowed(context, context.getString(R.string.cant_create_new_file),
                        context.getString(R.string.dialog_activity_ok));
            }
        } catch (IOException e) {
            InfoDialogActivity.startIfAllowed(context, context.getString(R.string.cant_create_new_file),
                    context.getString(R.string.dialog_activity_ok));
        }
    }

    /**
     * Slashes are removed from the app name so that it stays a single path segment; mkdir creates
     * only that last level, and its result is not checked.
     */
    public static String getAppDownloadDir(Context context) {
        String res = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String appName = "/" + context.getString(R.string.app_name).replace("/", "");
        res += appName;
        File file = new File(res);
        if (!file.exists())
            file.mkdir();
        return res;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator keeps out a sibling folder that shares the prefix:
        // /Download/App2/x is not inside /Download/App.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Inserts toInsert before the last dot of the whole path, or at the end if there is none.
     * (a/b.txt, _1) gives a/b_1.txt and (a/b, _1) gives a/b_1; a dot in a folder name also counts
     * when the file name has none.
     */
    private static String getMatchedCandidate(String path, String toInsert) {
        if (path == null)
            return null;
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return path + toInsert;
        } else {
            String extension = path.substring(index);
            return path.substring(0, index) + toInsert + extension;
        }
    }

    /**
     * Case-insensitive matching compares both the upper-case and the lower-case forms, because
     * some characters match in only one of the two mappings.
     */
    public static final boolean charsEqual(char char1, char char2, boolean ignoreCase) {
        if (char1 == char2) {
            return true;
        } else if (!ignoreCase) {
            return false;
        }

        return Character.toUpperCase(char1) == Character.toUpperCase(char2)
                || Character.toLowerCase(char1) == Character.toLowerCase(char2);
    }

    /**
     * Formats the calling thread as @[name=..., id=...], for example @[name=main, id=2].
     */
    public static String currentThreadInfo(){
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * Each factory has its own counter starting at 1, so its threads are named name1, name2 and so
     * on. All of them are daemon threads, which do not keep the JVM alive.
     */
    public static final ThreadFactory namedThreadFactory(final String name) {
        final AtomicLong count = new AtomicLong(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                final Thread result = new Thread(runnable, name + count.getAndIncrement());
                result.setDaemon(true);

                return result;
            }
        };
    }

    /**
     * On JVM shutdown the service is asked to stop and given 2 seconds to finish its queued tasks,
     * then forced with shutdownNow; an interrupt while waiting forces it at once.
     */
    public static final void addDelayedShutdownHook(final String serviceName, final ExecutorService service) {
        final TimeUnit unit = TimeUnit.SECONDS;
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.shutdown();
                    if (!service.awaitTermination(2L, unit)) {
                        service.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    service.shutdownNow();
                }
            }
        }, "Crashlytics Shutdown Hook for " + serviceName));
    }

    /**
     * Logs the message in 3000-character chunks, in order, by recursion: a 7000-character message
     * logs 3000, 3000, then 1000 characters. The recursion depth grows with the message length.
     */
    public static void logLongMessage(final String message) {
        if (message.length() > 3000) {
            Logger.log(message.substring(0, 3000));
            logLongMessage(message.substring(3000));
        } else {
            Logger.log(message);
        }
    }

    /**
     * Removes only bracket, plus, hyphen and space characters: +7 (999) 123-45-67 becomes
     * 79991234567, while other characters such as dots stay.
     */
    public static String stripPhoneFormatting(String phone){
        return phone.replaceAll("\\(", "").replaceAll("\\)", "")
                .replaceAll("\\+", "").replaceAll("\\-", "").replaceAll(" ", "");
    }

    /**
     * Fills each asterisk of the mask with the phone's digits, taking them from the end, and puts
     * the unused leading digits after a plus sign. Phone 79991234567 with mask (***) ***-**-**
     * gives +7 (999) 123-45-67; a null or empty mask returns phone unchanged.
     */
    public static String applyPhoneMask(String phone, String mask) {
        if (mask != null && !mask.isEmpty()) {
            // every '*' of the mask takes the next digit from the end of the number
            StringBuilder builder = new StringBuilder();
            // phone must have at least as many characters as the mask has asterisks; otherwise
            // charAt receives -1 and throws.
            int digitIndex = phone.length() - 1;
            int maskIndex = mask.length();
            while (--maskIndex >= 0) {
                if (mask.charAt(maskIndex) == '*') {
                    builder.insert(0, phone.charAt(digitIndex));
                    digitIndex--;
                    continue;
                }
                builder.insert(0, mask.charAt(maskIndex));
            }
            // After the loop, digitIndex points just before the last digit used; incrementing it
            // makes substring(0, digitIndex) the leftover leading digits, which go after the plus
            // sign.
            digitIndex++;
            builder.insert(0, "+" + phone.substring(0, digitIndex) + " ");
            phone = builder.toString();
        }
        return phone;
    }

    /**
     * Parses a number and rounds it half-up to two decimals: 3.14159 gives 3.14, and 3.1 gives 3.1
     * because no trailing zero is added. 2.675 gives 2.67, since BigDecimal sees the exact binary
     * value just below it. Zero, null and empty input give null; unparsable text gives its first
     * four characters.
     */
    public static String roundToTwoDecimals(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                Double number = Double.valueOf(value);
                if (number.doubleValue() == 0.0) {
                    return null;
                }
                return String.valueOf(new BigDecimal(number.doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue());
            } catch (NumberFormatException e) {
                return value.substring(0, Math.min(value.length(), 4));
            }
        }
        return null;
    }

    /**
     * Chooses the year word form from pluralCount and prints value before it; a value of 0 gives
     * an empty string. 1 takes the one form, 2 to 4 the couple form, and 0 and 5 to 18 the many
     * form.
     */
    public static String formatYears(Context context, int pluralCount, int value) {
        if (value == 0) {
            return "";
        }
        if (pluralCount == 0) {
            return value + " " + context.getString(R.string.year_many);
        }
        if (pluralCount == 1) {
            return value + " " + context.getString(R.string.year_one);
        }
        if (pluralCount < 5) {
            return value + " " + context.getString(R.string.year_couple);
        }
        if (pluralCount < 19) {
            return value + " " + context.getString(R.string.year_many);
        }
        // From 19 to 100 the last digit decides: 21 takes the one form, 23 the couple form, and 19
        // and 30 the many form. Above 100 only the last digit is kept, so 111 is treated like 1
        // and takes the one form.
        if (pluralCount < 101) {
            int lastDigit = pluralCount % 10;
            if (lastDigit == 0) {
                return value + " " + context.getString(R.string.year_many);
            }
            if (lastDigit == 1) {
                return value + " " + context.getString(R.string.year_one);
            }
            if (lastDigit < 5) {
                return value + " " + context.getString(R.string.year_couple);
            }
            return value + " " + context.getString(R.string.year_many);
        }
        return formatYears(context, pluralCount % 10, value);
    }

    /**
     * Uses the same form rules as formatYears, with the arguments swapped and a different step
     * above 100 that keeps the last two digits: 112 becomes 12 and takes the many form, and 121
     * becomes 21 and takes the one form. A value of 0 is still printed.
     */
    public static String formatDays(Context context, int value, int pluralCount) {
        if (pluralCount == 0) {
            return value + " " + context.getString(R.string.day_many);
        }
        if (pluralCount == 1) {
            return value + " " + context.getString(R.string.day_one);
        }
        if (pluralCount < 5) {
            return value + " " + context.getString(R.string.day_couple);
        }
        if (pluralCount < 19) {
            return value + " " + context.getString(R.string.day_many);
        }
        if (pluralCount < 101) {
            int lastDigit = pluralCount % 10;
            if (lastDigit == 0) {
                return value + " " + context.getString(R.string.day_many);
            }
            if (lastDigit == 1) {
                return value + " " + context.getString(R.string.day_one);
            }
            if (lastDigit < 5) {
                return value + " " + context.getString(R.string.day_couple);
            }
            return value + " " + context.getString(R.string.day_many);
        }
        return formatDays(context, value, pluralCount % 100);
    }

    /**
     * Below a year, prints months with the matching word form; from 12 months on, it splits the
     * total into years and leftover months. 27 gives the year text for 2 followed by 3 months, and
     * 24 gives the year text, a space and an empty month part. 0 gives the less-than-one text only
     * when showLessThanOne is set.
     */
    public static String formatMonths(Context context, int months, boolean showLessThanOne) {
        if (months == 0) {
            if (showLessThanOne) {
                return context.getString(R.string.month_less_than_one);
            }
            return "";
        }
        if (months == 1) {
            return months + " " + context.getString(R.string.month_one);
        }
        if (months < 5) {
            return months + " " + context.getString(R.string.month_couple);
        }
        if (months < 12) {
            return months + " " + context.getString(R.string.month_many);
        }
        int years = months / 12;
        return formatYears(context, years, years) + " " + formatMonths(context, months % 12, false);
    }

    /**
     * The brand check picks the about screen entry; every other brand gets the license screen
     * entry.
     */
    public static FragmentEntry createBrandConfig() {
        FragmentEntry entry;
        if(LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)){
            entry = new FragmentEntry(new AboutFragment(), AboutFragment.TAG);
        }else {
            entry = new FragmentEntry(new LicenseFragment(), LicenseFragment.TAG18);
        }
        return entry;
    }

    /**
     * Drops the first n characters, clamped to the length: (hello, 2) gives llo and (hi, 5) gives
     * an empty string, while a negative n throws.
     */
    public static final String dropFirst(String _this, final int n) {
        if (n < 0) {
            String message = "Requested character count " + n + " is less than zero.";
            throw new IllegalArgumentException(message.toString());
        }
        int length = _this.length();
        return _this.substring(n > length ? length : n);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so writes show through in both
     * directions and add or remove throw.
     */
    public static final <T> List<T> arrayToList(T[] arrayOfT) {
        List<T> asList = Arrays.asList(arrayOfT);
        return asList;
    }

    /**
     * Follows the defaults-mask convention: bit 2 set forces ignoreCase to false. A case-sensitive
     * check uses startsWith; otherwise the first str2.length() characters are compared ignoring
     * case, giving false when str is shorter.
     */
    public static boolean startsWithPrefix$default(String str, String str2, boolean z, int i) {
        if ((i & 2) != 0) {
            z = false;
        }
        if (!z) {
            return str.startsWith(str2);
        } else {
            return regionMatches(str, 0, str2, 0, str2.length(), z);
        }
    }

    /**
     * Both branches delegate to String.regionMatches, so offsets or a length out of range give
     * false rather than throwing.
     */
    public static final boolean regionMatches(String thisStr, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (!ignoreCase) {
            return thisStr.regionMatches(thisOffset, other, otherOffset, length);
        } else {
            return thisStr.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
        }
    }

    /**
     * Makes a valueless keyframe of the same value type at the given fraction, which is how a
     * keyframe list is padded out to 0 or 1. Float and int types map directly, and anything else
     * becomes an object keyframe.
     */
    public static Keyframe cloneKeyframe(Keyframe keyframe, float fraction) {
        if(keyframe.getType() == float.class) {
            return Keyframe.ofFloat(fraction);
        }
        if(keyframe.getType() == int.class) {
            return Keyframe.ofInt(fraction);
        }
        return Keyframe.ofObject(fraction);
    }

    /**
     * Returns whether the given {@link TypedValue} type is one of the color types.
     */
    public static boolean isInSdkRange(int type) {
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * transform wins when it is present. Otherwise null and CharSequence elements are appended
     * directly, a null appending the text null; a Character is appended as a single char, and
     * anything else goes through String.valueOf.
     */
    public static final <T> void appendElement(Appendable _this, T element, Function1<? super T, ? extends CharSequence> transform) {
        try {
            if (transform != null) {
                _this.append(transform.invoke(element));
            } else if (element == null || element instanceof CharSequence) {
                _this.append((CharSequence) element);
            } else if (element instanceof Character) {
                char charValue = ((Character) element).charValue();
                _this.append(charValue);
            } else {
                _this.append(String.valueOf(element));
            }
        } catch (IOException e) {
            // The checked IOException leaves unwrapped; the throw keyword only satisfies the
            // compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
    }

    /**
     * Replaces every occurrence by splitting on oldValue and rejoining the parts with newValue:
     * (a-b-c, -, +) gives a+b+c. Bit 4 of defaultsMask resets ignoreCase to false.
     */
    public static String replaceText(String text, String oldValue, String newValue, boolean ignoreCase, int defaultsMask) {
        int count = 0;
        if ((defaultsMask & 4) != 0) {
            ignoreCase = false;
        }
        Sequence<String> parts = StringsKt.splitToSequence(text, new String[]{oldValue}, ignoreCase, 0);
        StringBuilder builder = new StringBuilder();
        builder.append((CharSequence) "");
        for (Iterator<String> iterator = parts.iterator(); iterator.hasNext();) {
            String part = iterator.next();
            // newValue goes before every part except the first, so n parts receive n - 1
            // replacements.
            if (++count > 1) {
                builder.append((CharSequence) newValue);
            }
            appendElement(builder, part, null);
        }
        builder.append((CharSequence) "");
        return builder.toString();
    }

    /**
     * Each set bit in defaultsMask replaces one argument with its default: 1 the separator, 2 the
     * prefix, 4 the postfix, 8 a limit of -1 meaning none, 0x10 the truncation text, 0x20 no
     * transform.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            separator = ", ";
        }
        if ((defaultsMask & 2) != 0) {
            prefix = "";
        }
        if ((defaultsMask & 4) != 0) {
            postfix = "";
        }
        if ((defaultsMask & 8) != 0) {
            limit = -1;
        }
        if ((defaultsMask & 0x10) != 0) {
            truncated = "...";
        }
        if ((defaultsMask & 0x20) != 0) {
            transform = null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        int count = 0;
        for (Object element : iterable) {
            // The separator is appended before the limit check, so joining 1, 2, 3 with limit 2
            // gives 1, 2, ... with the separator kept before the truncation mark.
            if (++count > 1) {
                builder.append(separator);
            }
            if (limit >= 0 && count > limit) {
                break;
            }
            appendElement(builder, element, transform);
        }
        if (limit >= 0 && count > limit) {
            builder.append(truncated);
        }
        builder.append(postfix);
        return builder.toString();
    }

    /**
     * Pulses a view's scale on both axes from 1 to scaleStart, then to scaleEnd and back to 1 over
     * 544 ms, reaching scaleStart at about 150 ms (0.275) and scaleEnd at about 375 ms (0.69).
     * Both holders share the same keyframe objects, and the caller has to start the returned
     * animator.
     */
    public static ObjectAnimator createPulseAnimator(View view, float scaleStart, float scaleEnd) {
        Keyframe frame1 = Keyframe.ofFloat(0.00f, 1f);
        Keyframe frame2 = Keyframe.ofFloat(0.275f, scaleStart);
        Keyframe frame3 = Keyframe.ofFloat(0.69f, scaleEnd);
        Keyframe frame4 = Keyframe.ofFloat(1f, 1f);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", frame1, frame2, frame3, frame4);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", frame1, frame2, frame3, frame4);
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        result.setDuration(544);
        return result;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
