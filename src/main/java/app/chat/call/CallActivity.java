/*
 * Base activity for a call screen, driven by the shared session in
 * AppState.getInstance().consultState. While started, it is registered as an AppState listener and
 * owns the CallBroadcast receivers through the static CallBroadcast.activity, which it hands over
 * when another call activity starts. Those receivers and onStateUpdated close the screen and open
 * the chat. endCall and loadRequest send server requests through the ApiRequests field. Most
 * methods check the session first and finish when it is null. Camera and microphone permissions
 * are requested with code 9. The activity also sizes local video previews from the display
 * metrics.
 */
package app.chat.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.call.CallController;
import app.call.VoxImplantCall;
import app.net.ActionReceiver;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.rtc.RtcManageFragment;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.view.ObservableTextView;
import ru.valvator.meltetra.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.ActivityCompat;

public abstract class CallActivity extends BaseActivity
        implements RtcManageFragment.OnRtcManageListener, AppState.StateListener, CallStateChecker {

    /**
     * Each constant pairs a local-broadcast receiver with its IntentFilter. The receivers act on
     * the shared static activity field, so they must fire only between onStart setting that field
     * and unregisterAll clearing it.
     */
    public enum CallBroadcast {

        GET_CONVERSATION(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The screen closes only when the broadcast carries a true close flag; a missing
                // extra counts as false.
                boolean shouldExit = intent.getBooleanExtra("extra_should_close", false);

                if (shouldExit) {
                    activity.finish();
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. conversation_info")),
        SERVER_DROPPED_CALL(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A drop from the server side closes the call screen and opens the chat through
                // onStateUpdated.
                CallActivity.onStateUpdated(activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.drop_conversation")),
        DROP_CONVERSATION(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                String message = intent.getStringExtra("message");

                // Because && binds tighter than ||, this reads as (message present and equal to
                // can_not_drop_this_conversation) or (status equal to finished). Either case
                // treats the call as over.
                boolean shouldGo = message != null && message.equals("can_not_drop_this_conversation") || status.equals("finished");

                if (shouldGo) {
                    // The controller is stopped while the session can still reach it. The shared
                    // session is then cleared, so isNoActiveCall becomes true, and only after that
                    // does the screen move to the chat.
                    CallController controller = AppState.getInstance().consultState.session;
                    if (controller != null) {
                        controller.stop();
                    }
                    AppState.getInstance().consultState.setSession(null);
                    CallActivity.onStateUpdated(activity);
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                // do nothing
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.drop_call"));

        // active activity
        public static CallActivity activity;

        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        CallBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Each constant's receiver is unregistered using the current activity as the context, then
         * the owner is cleared. The caller must make sure activity is non-null, as onStart and
         * onStop do.
         */
        public static void unregisterAll() {
            for (CallBroadcast broadcast : values()) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcast.receiver);
            }
            activity = null;
        }
    }

    // area: fields & other

    public final ApiRequests controller = new ApiRequests(this);

    /**
     * Set by setupToolbar, which also gives it its title.
     */
    public Toolbar toolbar;

    // area: methods : addTitleObserver(), removeTitleObserver(), setAudioEnabled(), setVideoEnabled()

    public void addTitleObserver(ObservableTextView observer) {
        // The view is attached to the session timer so it receives updates. With no session the
        // screen finishes, and a session without a timer leaves the view unattached.
        CallController controller = AppState.getInstance().consultState.session;
        if (controller == null) {
            finish();
        } else if (controller.timer != null) {
            controller.timer.addObserver(observer);
        }
    }

    public void removeTitleObserver(ObservableTextView observer) {
        CallController controller = AppState.getInstance().consultState.session;
        if (controller == null) {
            finish();
        } else if (controller.timer != null) {
            controller.timer.deleteObserver(observer);
        }
    }

    @Override
    public boolean isNoActiveCall() {
        // The value is read from the shared state on every call and never cached.
        return AppState.getInstance().consultState.session == null;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        // The flag is stored even before the call starts; it is applied at once only when the
        // controller has already started.
        CallController controller = AppState.getInstance().consultState.session;
        controller.audioEnabled = enabled;
        if (controller.started) {
            controller.applyAudioEnabled(enabled);
        }
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        if (enabled) {
            // Only enabling video needs CAMERA; disabling skips the whole permission block.
            String[] permissions = new String[] {
                    Manifest.permission.CAMERA
            };
            // Below API 23 permissions are granted at install, so no runtime check is needed.
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            if (!granted) {
                List<String> required = new ArrayList<>();
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        required.add(permission);
                    }
                }
                if (!required.isEmpty()) {
                    // Missing permissions are requested and the method returns without changing
                    // the flag. onRequestPermissionsResult turns video on later if CAMERA is
                    // granted.
                    ActivityCompat.requestPermissions(this, required.toArray(new String[required.size()]), 9);
                } else {
                    granted = true;
                }
            }

            if (!granted) {
                return;
            }
        }

        CallController controller = AppState.getInstance().consultState.session;
        controller.videoEnabled = enabled;
        if (controller.started) {
            controller.applyVideoEnabled(enabled);
        }
    }

    // area: permission callback

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean shouldStop = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                shouldStop = true;
            }
        }

        CallController controller = AppState.getInstance().consultState.session;
        if (controller != null) {
            // A granted CAMERA result turns video on through the controller, completing a request
            // made by setVideoEnabled or onCreate. Results are matched by index because
            // permissions and grantResults are parallel arrays.
            if (!controller.videoEnabled) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            controller.setVideoEnabled(true);
                        }
                    }
                }
            }

            if (shouldStop || controller instanceof VoxImplantCall) {
                controller.hangUp();
            }
        }
    }

    // area: methods : onStart(), onStop()

    @Override
    public void onStart() {
        super.onStart();
        // finish() does not end this method, so the listener and receivers below are still
        // registered; onStop removes both.
        if (AppState.getInstance().consultState.session == null) {
            finish();
        }
        AppState.getInstance().listeners.add(this);

        // register receivers
        if (CallActivity.CallBroadcast.activity != null) {
            // Another call activity may still own the receivers if its onStop has not run yet.
            // Unregistering them first keeps each receiver registered only once and moves
            // ownership to this activity.
            CallActivity.CallBroadcast.unregisterAll();
        }
        CallActivity.CallBroadcast.activity = this;
        // LocalBroadcastManager delivers only broadcasts sent inside this app.
        for (CallBroadcast broadcast : CallBroadcast.values()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcast.receiver, broadcast.filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.getInstance().listeners.remove(this);

        // Only the current owner unregisters. If a newer call activity has already taken over in
        // its onStart, this onStop leaves that registration alone.
        if (CallBroadcast.activity == this) {
            CallBroadcast.unregisterAll();
        }
    }

    // area: request & response

    @Override
    public void endCall() {
        // The server is asked to drop the conversation named by the session. this.controller is
        // the ApiRequests field, shadowed here by the local CallController. In that case the
        // screen stays open; it finishes at once only when there is no session.
        CallController controller = AppState.getInstance().consultState.session;
        if (controller != null) {
            this.controller.dropConversation(controller.callName);
        } else {
            finish();
        }
    }

    @Override
    public void onNoActiveCall() {
        finish();
    }

    public void loadRequest() {
        CallController controller = AppState.getInstance().consultState.session;
        // With no session the screen closes instead of sending the request.
        if (controller == null) {
            finish();
        } else {
            this.controller.getConversation(controller.callName);
        }
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cached doctor's name is used when it exists. Otherwise the doctor's data is
        // requested and a generic title is shown until onStateChanged sees FULL_DOCTOR_INFO for
        // this doctor and calls this method again.
        String mDoctorId = AppState.getInstance().consultState.doctorId;
        FullDoctor mDoctor = AppState.getInstance().getFullDoctor(mDoctorId);
        if (mDoctor != null) {
            String mDoctorName = mDoctor.getName();
            toolbar.setTitle(mDoctorName);
        } else {
            controller.loadDoctorInfo(mDoctorId);
            toolbar.setTitle(R.string.chat_toolbar_title);
        }
    }

    // area: methods : onCreate(), onBackPressed(), openChat()

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call screen appear over the lock screen and turn the display on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        CallController controller = AppState.getInstance().consultState.session;
        if (controller == null) {
            finish();
            // Returning here means no permission request is made for a missing session.
            return;
        } else if (!(controller instanceof VoxImplantCall)) {
            if (controller.videoEnabled) {
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                };
                // Only permissions not yet granted are requested, and only on API 23 or later.
                // Code 9 is shared with setVideoEnabled, and onRequestPermissionsResult does not
                // check it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> required = new ArrayList<>();
                    for (String permission : permissions) {
                        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            required.add(permission);
                        }
                    }
                    if (!required.isEmpty()) {
                        ActivityCompat.requestPermissions(this, required.toArray(new String[required.size()]), 9);
                    }
                }
            } else {
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> required = new ArrayList<>();
                    for (String permission : permissions) {
                        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            required.add(permission);
                        }
                    }
                    if (!required.isEmpty()) {
                        ActivityCompat.requestPermissions(this, required.toArray(new String[required.size()]), 9);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the call screen; it opens the chat without finishing this activity.
        openChat();
    }

    public void onChatRequested() {
        openChat();
    }

    public final void openChat() {
        // The chat opens for the request and doctor of the current consultation. This method never
        // finishes the activity; onStateUpdated does that separately.
        String requestId = AppState.getInstance().consultState.requestId;

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("extra_request_id", requestId);
        intent.putExtra("extra_doctor_id", AppState.getInstance().consultState.doctorId);

        startActivity(intent);
    }

    // area: handle api result

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle bundle) {
        // Only doctor-info events for the doctor of this consultation refresh the toolbar; events
        // for other doctors are ignored.
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO) {
            String doctorId = bundle.getString("extra_id");
            if (AppState.getInstance().consultState.doctorId.equals(doctorId)) {
                setupToolbar();
            }
        }
    }

    public static void onStateUpdated(CallActivity activity) {
        // finish() only schedules the close, so openChat can still start the chat from this
        // activity right after it.
        activity.finish();
        activity.openChat();
    }

    public int getWidthPercent(DisplayMetrics metrics) {
        // In portrait the preview takes 30% of the width, and getHeightPercent gives 20% of the
        // height. In landscape the two swap to 20% and 30%. A square display counts as portrait.
        int percent = 30; // default
        if (metrics.widthPixels > metrics.heightPixels) {
            percent = 20;
        }
        return percent;
    }

    public int getHeightPercent(DisplayMetrics metrics) {
        int percent = 20; // default
        if (metrics.widthPixels > metrics.heightPixels) {
            percent = 30;
        }
        return percent;
    }

    public RelativeLayout.LayoutParams createCornerPreviewParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The margin is 3% of the longer side. For example, a 1080x1920 portrait display gives
        // 3*1920/100 = 57 px, since integer division drops the .6.
        int gap = 3 * Math.max(metrics.widthPixels, metrics.heightPixels) / 100;

        // On the same display the height is 20*1920/100 = 384 px and the width is 30*1080/100 =
        // 324 px. Multiplying before dividing keeps integer precision.
        int height = getHeightPercent(metrics) * metrics.heightPixels / 100;
        int width = getWidthPercent(metrics) * metrics.widthPixels / 100;

        RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(width, height);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // ALIGN_PARENT_END exists only from API 17, hence the version check; RIGHT is set on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }

        localParams.topMargin = gap;
        localParams.rightMargin = gap;
        return localParams;
    }

    public RelativeLayout.LayoutParams createTopRightPreviewParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int gap = 3 * Math.max(metrics.widthPixels, metrics.heightPixels) / 100;

        // This strip is one sixth as tall as the corner preview: 384/6 = 64 px in the 1080x1920
        // example.
        int height = (getHeightPercent(metrics) * metrics.heightPixels / 100) / 6;
        int width = getWidthPercent(metrics) * metrics.widthPixels / 100;

        RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(width, height);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        localParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }

        // The strip is placed so its bottom edge matches the corner preview's bottom edge. Here
        // 384 + 57 - 64 = 377, and 377 + 64 = 441, which equals 57 + 384.
        localParams.topMargin = (getHeightPercent(metrics) * metrics.heightPixels / 100) + gap - height;
        localParams.rightMargin = gap;
        return localParams;
    }

    public boolean hasCameraPermission() {
        // Below API 23 this counts as granted, because permissions come with installation.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }
}
