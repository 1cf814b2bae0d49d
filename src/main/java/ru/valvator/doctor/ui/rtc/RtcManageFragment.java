package ru.valvator.doctor.ui.rtc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.doctor.data.AppState;
import app.call.CallController;

import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;
import ru.valvator.meltetra.R;

public class RtcManageFragment extends Fragment implements AppState.StateListener {

    /**
     * Callbacks from the controls of this fragment, implemented by the host.
     */
    public interface OnRtcManageListener {
        void setVideoEnabled(boolean enabled);

        void setAudioEnabled(boolean enabled);

        void openChat();

        void endCall();

        void onNoActiveCall();
    }

    public OnRtcManageListener listener;

    public ImageView videoButton;
    public ImageView audioButton;
    public ImageView chatButton;
    public Button endCallButton;
    public TextView badgeView;

    public final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggles read the current state from the active call; with no call, the host is
            // told instead and nothing is toggled.
            CallController controller = AppState.getInstance().consultState.session;
            if (controller == null) {
                listener.onNoActiveCall();
                return;
            }
            // Only the requested new state is sent to the host; the icon changes only when the
            // host calls setVideoIcon.
            boolean enabled = !controller.videoEnabled;
            listener.setVideoEnabled(enabled);
        }
    };

    public final View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallController controller = AppState.getInstance().consultState.session;
            if (controller == null) {
                listener.onNoActiveCall();
                return;
            }
            boolean enabled = !controller.audioEnabled;
            listener.setAudioEnabled(enabled);
        }
    };

    public final View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.openChat();
        }
    };

    public final View.OnClickListener endCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.endCall();
        }
    };

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        // Only unread-count and request events affect the badge; every other event is ignored.
        if (event == AppState.StateEvent.TEMP_UNREAD_CHANGE || event == AppState.StateEvent.TEMP_REQUEST) {
            refreshBadge();
        }
    }

    public void setAudioIcon(boolean on) {
        FragmentActivity context = getActivity();
        // Icon updates are skipped while the fragment has no activity, so a callback that arrives
        // after detach does nothing.
        if (context != null) {
            if (on) {
                audioButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_active));
            } else {
                audioButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_passive));
            }
        }
    }

    public void setVideoIcon(boolean on) {
        FragmentActivity context = getActivity();
        if (context != null) {
            if (on) {
                videoButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_active));
            } else {
                videoButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_passive));
            }
        }
    }

    public final void refreshBadge() {
        FullConsultRequest consultRequest = AppState.getInstance().consultState.currentRequest;
        // A count of exactly "0" hides the badge. A non-null request whose count is null would
        // throw here, and any other string is shown as it is.
        if (consultRequest == null || consultRequest.requestUnreadCount.equals("0")) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(consultRequest.requestUnreadCount);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment subscribes before the cast check, so a host that does not implement the
        // listener still throws after being added to the listeners.
        AppState.getInstance().listeners.add(this);

        if (context instanceof OnRtcManageListener) {
            listener = (OnRtcManageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRtcManageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rtc_manage, container, false);

        videoButton = (ImageView) view.findViewById(R.id.rtc_manage_switch_camera);
        audioButton = (ImageView) view.findViewById(R.id.rtc_manage_switch_audio);
        chatButton = (ImageView) view.findViewById(R.id.rtc_manage_show_chat);
        endCallButton = (Button) view.findViewById(R.id.rtc_manage_end_call);
        badgeView = (TextView) view.findViewById(R.id.rtc_manage_badge);

        CallController controller = AppState.getInstance().consultState.session;
        if (controller != null) {
            setVideoIcon(controller.videoEnabled);
            setAudioIcon(controller.audioEnabled);
        } else {
            // When no call is active at view creation, the host is told at once; the buttons are
            // still wired, and later taps repeat the same notice.
            listener.onNoActiveCall();
        }

        videoButton.setOnClickListener(videoClickListener);
        audioButton.setOnClickListener(audioClickListener);
        chatButton.setOnClickListener(chatClickListener);
        endCallButton.setOnClickListener(endCallClickListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
        // Cleared on detach; a click handled after that point would hit a null listener.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadge();
    }
}
