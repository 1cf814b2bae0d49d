/*
 * Base class for the app's activities. It applies the saved locale when the base context is
 * attached, and applies it again on resume for some brands. It keeps a static count of started
 * activities and remembers the current CallStateChecker, which lets isInForeground report whether
 * a screen is visible with no active call. For a logged-in user, onStart asks for the conversation
 * when no call session is stored and schedules a web socket connect. Any denied runtime
 * permissions are reported together in one info dialog.
 */
package app.chat.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.util.AgeFormatter;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.login.LoginActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.start.StartActivity;
import ru.valvator.doctor.ui.support.SupportActivity;
import ru.valvator.meltetra.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onStart when the activity implements CallStateChecker. It is cleared in onStop only
     * if it still points at the stopping activity, so a newer activity that started before the old
     * one stopped keeps its place.
     */
    public static CallStateChecker currentActivity;
    /**
     * Shared by every subclass: onStart adds one and onStop takes one away. For example, A starts
     * (1), B starts (2), then A stops (1), so the count stays above zero while moving between
     * screens.
     */
    public static int visibleCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        // The locale is applied here, before any resource of this activity is read.
        super.attachBaseContext(AgeFormatter.applySavedLocale(newBase));
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The login gate applies only to the TELEDOC brand. The listed screens and all dialogs are
        // exempt, so they can show without a login. Every other screen is finished and replaced by
        // the login overlay.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            if (!AppState.getInstance().logged) {
                if (!(this instanceof StartActivity) &&
                        !(this instanceof LoginActivity) &&
                        !(this instanceof SplashActivity) &&
                        !(this instanceof SupportActivity) &&
                        !(this instanceof DialogActivity)) {
                    finish();
                    LoginOrRegisterActivity.startAsOverlay(this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        AgeFormatter.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<String> deniedPermissions = new ArrayList<>();
        // Relies on grantResults having the same order as permissions and at least the same
        // length, because both arrays are read with one index.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            StringBuilder permissionNames = new StringBuilder();
            for (int i = 0; i < deniedPermissions.size(); i++) {
                String permission = deniedPermissions.get(i);
                // A denied permission with no matching case keeps this empty name.
                String permissionName = "";
                switch (permission) {
                    case Manifest.permission.RECORD_AUDIO:
                        permissionName = getString(R.string.audio_permission);
                        break;
                    case Manifest.permission.CAMERA:
                        permissionName = getString(R.string.camera_permission);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        permissionName = getString(R.string.external_permission);
                        break;
                    case Manifest.permission.CALL_PHONE:
                        permissionName = getString(R.string.call_phone_permission);
                        break;
                }
                permissionNames.append(permissionName);
                // Adds ", " between names but not after the last one. For example, audio and
                // camera denied gives "<audio name>, <camera name>".
                if (i < deniedPermissions.size() - 1) {
                    permissionNames.append(",");
                    permissionNames.append(" ");
                }
            }
            // The no_permission format gets the app name as its first argument and the joined
            // names as its second.
            String format = String.format(getString(R.string.no_permission), getString(R.string.app_name), permissionNames.toString());
            InfoDialogActivity.start(this, format, getString(R.string.dialog_activity_ok));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        visibleCount++;

        if (this instanceof CallStateChecker) {
            currentActivity = (CallStateChecker) this;
        }

        if (AppState.getInstance().logged) {
            ApiRequests requests = new ApiRequests(this);
            // The conversation is requested with id "0" only when no call session is stored, and
            // never from dialog activities.
            if (AppState.getInstance().consultState.session == null && !(this instanceof DialogActivity)) {
                requests.getConversation("0");
            }

            // Connects only when the web socket is not already connected, so starting several
            // screens schedules one connect each at most.
            if (!WebSocketClient.isConnected()) {
                WebSocketClient.instance.scheduleConnect(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.equals(currentActivity)) {
            currentActivity = null;
        }

        visibleCount--;
    }

    public static boolean isInForeground() {
        // Example: visibleCount 1 with the current checker reporting an active call gives false.
        // visibleCount 1 with no checker gives true.
        boolean isCall = currentActivity != null && !currentActivity.isNoActiveCall();
        return visibleCount > 0 && !isCall;
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getBaseContext();
        // Only the MELTETRA and IMEDICUS brands re-apply the saved locale on each resume. This
        // sets the process default Locale and updates the base context's resource configuration in
        // place.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            Locale locale = AgeFormatter.getSavedLocale(context);

            if (locale != null) {
                Locale.setDefault(locale);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }
}
