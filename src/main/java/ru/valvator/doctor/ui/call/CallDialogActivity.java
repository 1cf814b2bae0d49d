/*
 * Incoming call prompt that works on the conversation held in the AppState singleton. It lets the
 * user answer with or without video, decline and then open a chat, or simply decline. Each action
 * sends a request through callController and leaves the screen open. The CallEventReceiver enum's
 * broadcast handlers then close it and may open ChatActivity, acting on the static currentActivity
 * that onStart sets and onStop clears. A looping ringtone plays between onResume and onPause,
 * refreshTask requests conversation info every 10 seconds while a conversation exists, and
 * AppState doctor events keep the name and avatar current.
 */
package ru.valvator.doctor.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.hdodenhof.circleimageview.CircleImageView;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.call.CallStateChecker;
import app.format.LocaleDates;
import app.net.ActionReceiver;
import app.util.text.ViewUtils;

import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.meltetra.R;

public class CallDialogActivity extends BaseActivity implements AppState.StateListener, CallStateChecker {

    /**
     * Set only by takeCallToChat and reset by dropCall; the drop handlers read it after closing
     * the prompt to decide whether to open the chat.
     */
    public boolean chatAfterCall = false;
    /**
     * Created in onResume and stopped and released in onPause, so the ringtone plays only while
     * the prompt is in front.
     */
    public MediaPlayer ringtonePlayer;

    public final Handler handler = new Handler();
    /**
     * Reposts itself only after finding a conversation, so polling stops for good once the
     * conversation becomes null; onDestroy also removes any pending run.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Conversation conversation = AppState.getInstance().consultState.conversation;
            if (conversation != null) {
                callController.getConversation(conversation.conversationId);
                handler.postDelayed(this, 10000);
            }
        }
    };

    public final ApiRequests callController = new ApiRequests(this);

    public static void takeCallFromView(CallDialogActivity callDialogActivity, boolean withVideo) {
        callDialogActivity.takeCall(withVideo);
    }

    public static void dropCallFromView(CallDialogActivity callDialogActivity) {
        callDialogActivity.dropCall();
    }

    public static void takeCallToChatFromView(CallDialogActivity callDialogActivity) {
        callDialogActivity.takeCallToChat();
    }

    /**
     * Opens the chat for the request and doctor ids passed to launch; if either extra is missing,
     * nothing happens.
     */
    public static void openChat(CallDialogActivity callDialogActivity) {
        String requestId = callDialogActivity.getIntent().getStringExtra("extra_request_id");
        String doctorId = callDialogActivity.getIntent().getStringExtra("extra_doctor_id");
        if (requestId != null && doctorId != null && requestId.equals(callDialogActivity.getIntent().getStringExtra("extra_request_id"))) {
            Intent openChat = new Intent(callDialogActivity, ChatActivity.class);
            openChat.putExtra("extra_request_id", requestId);
            openChat.putExtra("extra_doctor_id", doctorId);
            callDialogActivity.startActivity(openChat);
        }
    }

    /**
     * Back closes the screen through super and also asks the server to drop the call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dropCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy so the singleton keeps no listener for a destroyed prompt.
        AppState.getInstance().listeners.add(this);

        final Window window = getWindow();
        // NOT_TOUCH_MODAL with WATCH_OUTSIDE_TOUCH lets touches outside the window pass on and
        // sends ACTION_OUTSIDE to onTouchEvent. SHOW_WHEN_LOCKED and TURN_SCREEN_ON show the
        // prompt over the lock screen and wake the display.
        int bits = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        bits |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        bits |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        bits |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.setFlags(bits, bits);

        setContentView(R.layout.activity_call_dialog);

        // Each button is wired only if the layout contains it, so a layout variant without one
        // simply lacks that action.
        ImageButton takeVideoButton = (ImageButton) findViewById(R.id.call_dialog_take_video);
        if (takeVideoButton != null) takeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCallFromView(CallDialogActivity.this, true);
            }
        });

        ImageButton takeButton = (ImageButton) findViewById(R.id.call_dialog_take);
        if (takeButton != null) takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCallFromView(CallDialogActivity.this, false);
            }
        });

        ImageButton takeChatButton = (ImageButton) findViewById(R.id.call_dialog_take_chat);
        if (takeChatButton != null) takeChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCallToChatFromView(CallDialogActivity.this);
            }
        });

        ImageButton dropButton = (ImageButton) findViewById(R.id.call_dialog_drop);
        if (dropButton != null) dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropCallFromView(CallDialogActivity.this);
            }
        });

        Conversation currentConversation = AppState.getInstance().consultState.conversation;
        if (currentConversation != null && currentConversation.isVoxImplant()) {
            // hide button
            findViewById(R.id.call_dialog_take_holder).setVisibility(View.GONE);
        }

        updateDoctorInfo();

        // обновляем инфу по текущему консульту
        // не позже 10 секунд спустя, если сейчас стукнем
        handler.postDelayed(refreshTask, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this the delayed task would keep firing requests for a destroyed activity.
        handler.removeCallbacks(refreshTask);

        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ringtonePlayer = MediaPlayer.create(this, Uri.parse(ViewUtils.newBuilder("android.resource://").append(getPackageName()).append("/").append(R.raw.ringtone).toString()));
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // без текущего звонка окно не нужно
        if (AppState.getInstance().consultState.conversation == null) {
            finish();
        }

        // Only one prompt receives call events at a time. The enum holds a single receiver per
        // event, so a previous prompt that is still registered is detached before this one takes
        // over.
        if (CallEventReceiver.currentActivity != null) {
            CallEventReceiver.unregisterAll();
        }

        // currentActivity is set before registering because every handler dereferences it and it
        // also serves as the context for LocalBroadcastManager.
        CallEventReceiver.currentActivity  = this;
        for (CallEventReceiver callEventReceiver : CallEventReceiver.values()) {
            LocalBroadcastManager.getInstance(CallEventReceiver.currentActivity).registerReceiver(callEventReceiver.receiver, callEventReceiver.filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Also clears currentActivity, so broadcasts that arrive after onStop are not delivered
        // here. A newer prompt that has already taken over keeps its registration.
        if (CallEventReceiver.currentActivity == this) {
            CallEventReceiver.unregisterAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only because of FLAG_WATCH_OUTSIDE_TOUCH set in onCreate; a tap
        // outside the prompt declines the call.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            dropCall();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Uses the bitmap AppState already holds for this doctor id, or the default avatar while none
     * is available.
     */
    public final void updateDoctorAvatar(String doctorId) {
        CircleImageView doctorAvatar = (CircleImageView) findViewById(R.id.call_dialog_avatar);
        if (AppState.getInstance().getImage(doctorId) != null) {
            doctorAvatar.setImageBitmap(AppState.getInstance().getImage(doctorId));
        } else {
            doctorAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_avatar));
        }
    }

    /**
     * Clearing chatAfterCall keeps a plain decline from opening the chat. With a conversation the
     * screen stays open until a drop broadcast closes it; without one there is nothing to decline,
     * so it closes at once.
     */
    public final void dropCall() {
        Conversation conversation = AppState.getInstance().consultState.conversation;
        chatAfterCall = false;
        if (conversation != null) {
            callController.dropConversation(conversation.conversationId);
        } else {
            // видимо уже отмена
            // сразу убираем
            finish();
        }
    }

    /**
     * Unlike dropCall, this also needs a non-null conversationId. The video choice is stored in
     * consultState.flagged before the request, which carries LocaleDates.sessionHash and the same
     * choice.
     */
    public final void takeCall(boolean sendVideo) {
        Conversation conversation = AppState.getInstance().consultState.conversation;
        if ((conversation != null) && (conversation.conversationId != null)) {
            AppState.getInstance().consultState.flagged = sendVideo;
            callController.takeConversation(conversation.conversationId, LocaleDates.sessionHash, sendVideo);
        } else {
            // видимо уже отмена
            // сразу убираем
            finish();
        }
    }

    /**
     * Declines the call but marks that the chat should open afterwards. SERVER_DROPPED_CALL, or a
     * can_not_drop_this_conversation refusal, then calls openChat.
     */
    public final void takeCallToChat() {
        Conversation conversation = AppState.getInstance().consultState.conversation;
        if ((conversation != null) && (conversation.conversationId != null)) {
            // идем в чат после дропа
            chatAfterCall = true;
            // отбиваем
            callController.dropConversation(conversation.conversationId);
        } else {
            // видимо уже отмена
            // сразу убираем
            finish();
        }
    }

    /**
     * Does nothing without a current conversation; otherwise shows the conversation's name and its
     * doctor's avatar.
     */
    public final void updateDoctorInfo() {
        Conversation conversation = AppState.getInstance().consultState.conversation;
        if (conversation != null) {
            TextView doctorName = (TextView) findViewById(R.id.call_dialog_doctor_name);
            doctorName.setText(conversation.getName());

            updateDoctorAvatar(conversation.doctorId);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the prompt from a context that is not an activity;
     * the two extras are what openChat later reads.
     */
    public static void launch(Context context, String requestId, String doctorId) {
        Intent intent = new Intent(context, CallDialogActivity.class);
        intent.putExtra("extra_request_id", requestId);
        intent.putExtra("extra_doctor_id", doctorId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        String id;
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO
                || event == AppState.StateEvent.DOCTOR_AVATAR) {
            id = data.getString("extra_id");
            Conversation currentConversation = AppState.getInstance().consultState.conversation;
            if ((currentConversation != null) && (id != null) && (id.equals(currentConversation.doctorId))) {
                updateDoctorInfo();
            }
        }
        if (event == AppState.StateEvent.DOCTOR_AVATAR) {
            id = data.getString("extra_id");
            Conversation currentConversation = AppState.getInstance().consultState.conversation;
            if ((currentConversation != null) && (id != null) && (id.equals(currentConversation.doctorId))) {
                updateDoctorAvatar(id);
            }
        }
    }

    @Override
    public boolean isNoActiveCall() {
        // когда мы на этой активите, у нас всегда есть звонок
        return false;
    }

    /**
     * Список всех событий, которые ловим в режиме собеседника
     */
    public enum CallEventReceiver {

        SERVER_TAKE_CALL (
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            },
            new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.take_conversation")
        ),
        GET_CONVERSATION (
            new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // Closes the prompt only when the conversation info marks the call view as
                    // closable.
                    if (intent.getBooleanExtra("extra_should_close_call_view", false)) {
                        currentActivity.finish();
                    }
                }
            },
            new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. conversation_info")
        ),
        /**
         * Any broadcast with this action closes the prompt; its extras are not read.
         */
        SERVER_CONVERSATION_TAKEN_ELSEWHERE (
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        currentActivity.finish();
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.conversation_taken_elsewhere")
        ),
        /**
         * Every outcome of the take request closes the prompt; handleFailure also opens the chat
         * for this prompt's request.
         */
        TAKE_CONVERSATION (
                new ActionReceiver() {
                    @Override
                    public void handleFailure(Context context, Intent intent) {
                        currentActivity.finish();
                        openChat(currentActivity);
                    }

                    @Override
                    public void handleSuccess(Context context, Intent intent) {
                        currentActivity.finish();
                    }

                    @Override
                    public void handleNotOk(Context context, Intent intent) {
                        currentActivity.finish();
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.take_call")
        ),
        DROP_CONVERSATION (
                new ActionReceiver() {
                    @Override
                    public void handleNotOk(Context context, Intent intent) {
                        // A refusal carrying "can_not_drop_this_conversation" closes the prompt
                        // and opens the chat if requested. Otherwise it waits for the server drop
                        // broadcast.
                        boolean activityFinished = false;

                        String errorMessage = intent.getStringExtra("message");
                        if (errorMessage != null) {
                            if (errorMessage.equals("can_not_drop_this_conversation")) {
                                currentActivity.finish();
                                activityFinished = true;
                            }
                        }

                        if (activityFinished && currentActivity.chatAfterCall) {
                            openChat(currentActivity);
                        }
                    }

                    // A successful drop request leaves the prompt open; it closes when the
                    // SERVER_DROPPED_CALL broadcast arrives.
                    @Override
                    public void handleSuccess(Context context, Intent intent) {
                    }
                },
                new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.drop_call")
        ),
        /**
         * Closes the prompt, then opens the chat only when takeCallToChat set chatAfterCall. After
         * dropCall the flag is false, so a plain decline just closes.
         */
        SERVER_DROPPED_CALL (
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    currentActivity.finish();

                    if (currentActivity.chatAfterCall) {
                        openChat(currentActivity);
                    }
                }
            },
            new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.drop_conversation")
        )
        ;

        /**
         * Each constant owns one receiver instance and filter, shared by every prompt instance
         * through the static currentActivity.
         */
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        CallEventReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * The single prompt the handlers act on. It is set in onStart and cleared by
         * unregisterAll, and receivers are registered only while it is non-null.
         */
        public static CallDialogActivity currentActivity;

        /**
         * Must run while currentActivity is still set, since it is the context passed to
         * LocalBroadcastManager; afterwards it is null until the next onStart.
         */
        public static void unregisterAll() {
            for (CallEventReceiver receiver : values()) {
                LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(receiver.receiver);
            }
            currentActivity = null;
        }
    }

}
