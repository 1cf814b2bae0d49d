/*
 * Moves one incoming call through NOT_STARTED, STARTED, CONNECTED and ENDED. Once the call is
 * ENDED, onMessage, ICE changes, stats collection and sendVideo either do nothing or fail. Several
 * fields are shared between the answer, server messages, the video renegotiation and the stats
 * timer: peerConnection, localVideo, pendingCandidates and pendingSendVideo. Tasks posted to
 * callExecutor read and write them, and WebRTC observer callbacks re-post their work there before
 * touching them. Only one sendVideo renegotiation runs at a time, tracked by pendingSendVideo, and
 * end tears down the timer, stats, media and listeners before removing the call from the client.
 */
package app.call.signaling;

import app.quality.events.AudioStartedEvent;
import app.quality.events.CallEventDispatcher;
import app.quality.events.ChannelClosedEvent;
import app.quality.events.ConferenceJoinEvent;
import app.quality.events.ConnectionInfoEvent;
import app.quality.events.EndpointIdEvent;
import app.quality.events.EndpointRemovedEvent;
import app.quality.events.EndpointStatsEvent;
import app.quality.events.MutableStatsEvent;
import app.quality.events.ParticipantAddedEvent;
import app.quality.events.ParticipantRemovedEvent;
import app.quality.events.PeerEvent;
import app.quality.events.RemoteVideoStreamAddedEvent;
import app.quality.events.RemoteVideoStreamRemovedEvent;
import app.quality.events.ServiceEvent;
import app.quality.events.StatsEvent;
import app.quality.events.TrackEvent;
import app.rtc.Logger;
import app.rtc.RtcClient;
import app.rtc.core.CallExecutor;
import app.rtc.core.transport.ActionQueue;
import app.rtc.impl.DefaultRtcClient;
import app.rtc.model.ClientConfig;
import app.rtc.model.ConfigCallback;
import app.rtc.model.EndpointId;
import app.rtc.model.ErrorCallback;
import app.rtc.model.ErrorCode;
import app.rtc.model.MediaId;
import app.rtc.model.RtcException;
import app.rtc.model.VideoCodec;
import signaling.message.AcceptCallMessage;
import signaling.message.AddCandidateMessage;
import signaling.message.CallMessage;
import signaling.message.DisconnectCallMessage;
import signaling.message.HandleAcceptReinviteMessage;
import signaling.message.HandleConnectionConnectedMessage;
import signaling.message.HandleConnectionDisconnectedMessage;
import signaling.message.HandleConnectionFailedMessage;
import signaling.message.HandleReInviteMessage;
import signaling.message.HandleRejectReinviteMessage;
import signaling.message.HandleRingOutMessage;
import signaling.message.HandleSipInfoMessage;
import signaling.message.MessageTypes;
import signaling.message.MuteLocalMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * A call offered by the server (handleIncomingConnection). Answering (onConfigReady) applies the
 * server's offer, sends the answer (acceptCall) with the local audio and, when sending video is on,
 * the camera stream. Server messages for the call arrive through onMessage; its events go to the
 * call listeners through events, and those of the remote endpoint through participant.events.
 * All state changes run on callExecutor.
 */
public class CallHandler implements ConfigCallback, IceConnectionObserver {

    /**
     * Compared with the second and third SIP info params joined by a slash. A match is reported as
     * an EndpointIdEvent with the fourth param, and any other type as an EndpointStatsEvent.
     */
    public static final String INSTANT_MESSAGE_TYPE = "application/meltetra-im";

    public final DefaultRtcClient client;

    public final CallExecutor callExecutor;

    /**
     * Outgoing messages for this call (answer, candidates, mute, disconnect) are queued here from
     * callExecutor tasks.
     */
    public final ActionQueue signalingQueue;

    public final String callId;

    /**
     * The server's SDP offer; answering without one fails with INTERNAL_ERROR before any work
     * starts.
     */
    public final String remoteOffer;

    public final Map<String, String> headers;

    public final CallEventDispatcher events = new CallEventDispatcher();

    /**
     * The single remote endpoint, built from the caller in the constructor and also the first
     * entry of endpoints.
     */
    public final Participant participant;

    /**
     * Copy-on-write, so iterating it sees a snapshot even while entries change.
     */
    public final List<EndpointId> endpoints = new CopyOnWriteArrayList<>();

    /**
     * Closed by end. collectStats checks its executor before handing over a report, so reports
     * that arrive after end are not submitted.
     */
    public final StatsProcessor statsProcessor = new StatsProcessor();

    /**
     * Volatile because onConfigReady checks and sets it on the caller's thread, while the other
     * transitions happen on callExecutor.
     */
    public volatile CallState state = CallState.NOT_STARTED;

    /**
     * Remembered so that an audio track created later in answer starts muted or unmuted as
     * sendAudio last asked.
     */
    public volatile boolean audioEnabled = true;

    /**
     * What sendVideo asked for before the call was answered; null uses the answer's flags.
     */
    public Boolean videoRequested;

    /**
     * Null until answer runs. sendAudio, sendVideo, candidate handling and re-invite handling use
     * it as the test for whether the call has been answered.
     */
    public PeerConnectionClient peerConnection;

    /**
     * The answer sent to the server. SendVideoCallback.accept applies it again as the local
     * description before applying the server's re-invite answer.
     */
    public SessionDescription localDescription;

    /**
     * Null when the answer's flags disabled audio.
     */
    public LocalAudioTrack localAudio;

    /**
     * Null while no local video is sent. sendVideo compares its presence with the requested state
     * so that requests which change nothing are skipped.
     */
    public LocalVideoTrack localVideo;

    /**
     * Non-null while a video renegotiation is in flight. A second sendVideo then fails, and the
     * server's accept and reject replies are routed to it.
     */
    public SendVideoCallback pendingSendVideo;

    /**
     * Candidates the server sent before the call was answered; applied once the peer connection
     * exists.
     */
    public final List<AddCandidateMessage> pendingCandidates = new ArrayList<>();

    /**
     * Created lazily by timer() and shared by stats polling and sendVideo timeouts; end cancels
     * it.
     */
    public Timer timer;

    /**
     * Guards startStats so that repeated CONNECTED ICE states schedule polling only once.
     */
    private boolean statsStarted;

    /**
     * The caller id serves as both user id and user name. The participant is announced with a
     * TrackEvent at once, before the call is answered.
     */
    public CallHandler(DefaultRtcClient client, String callId, String caller, String displayName, String remoteOffer,
                       Map<String, String> headers) {
        this.client = client;
        this.callExecutor = client.callExecutor;
        this.signalingQueue = client.signaling;
        this.callId = callId;
        this.remoteOffer = remoteOffer;
        this.headers = headers;
        // Listener events are delivered on the client's callbackExecutor, not on callExecutor.
        this.events.executor = client.callbackExecutor;
        SipUser user = new SipUser();
        user.userId = caller;
        user.userName = caller;
        user.displayName = displayName;
        participant = new Participant(user);
        participant.events.executor = client.callbackExecutor;
        endpoints.add(participant);
        events.postEvent(new TrackEvent(this, participant));
    }

    public String logPrefix() {
        return "Call [" + callId + "] ";
    }

    /**
     * Fourth param of acceptCall, ReInvite and AcceptReInvite: the local tracks by id and kind.
     */
    public Map<String, Map<String, String>> signalingParams() {
        // LinkedHashMap keeps audio before video. For example, an audio-only answer yields
        // {tracks={audio_<uuid>=audio}}.
        Map<String, String> tracks = new LinkedHashMap<>();
        if (localAudio != null) {
            tracks.put(localAudio.getId(), "audio");
        }
        if (localVideo != null) {
            tracks.put(localVideo.getId(), "video");
        }
        Map<String, Map<String, String>> params = new LinkedHashMap<>();
        params.put("tracks", tracks);
        return params;
    }

    /**
     * Answers the call.
     */
    @Override
    public void onConfigReady(final ClientConfig config) throws RtcException {
        // Only the first answer passes. The state moves to STARTED synchronously, so a second call
        // fails here even before answer has run.
        if (state != CallState.NOT_STARTED) {
            throw new RtcException(ErrorCode.INCORRECT_OPERATION, "answer: the call is already answered or ended");
        }
        if (remoteOffer == null) {
            throw new RtcException(ErrorCode.INTERNAL_ERROR, "answer: the call has no offer");
        }
        state = CallState.STARTED;
        // The work runs later on callExecutor, so errors there reach failLocally and are not
        // thrown to the caller.
        callExecutor.executor.execute(() -> answer(config));
    }

    public final void answer(final ClientConfig config) {
        Logger.info(logPrefix() + "answer");
        // A codec set in the answer's config wins; AUTO falls back to the client's default codec.
        VideoCodec codec = config.videoCodec != VideoCodec.AUTO ? config.videoCodec : client.config.videoCodec;
        PeerConnectionFactory factory = client.getFactory();
        peerConnection = new PeerConnectionClient(this, factory, new SdpTransformer(codec));
        // Candidates that onMessage queued before the peer connection existed are replayed now;
        // with peerConnection set, onMessage adds them directly.
        for (AddCandidateMessage candidate : pendingCandidates) {
            onMessage(candidate);
        }
        pendingCandidates.clear();
        // The new track starts enabled or muted according to audioEnabled, so a sendAudio(false)
        // made before answering still holds.
        if (config.flags.enableAudio) {
            AudioSource audioSource = factory.createAudioSource(new AudioSettings().constraints);
            AudioTrack audioTrack = factory.createAudioTrack("audio_" + UUID.randomUUID(), audioSource);
            audioTrack.setEnabled(audioEnabled);
            localAudio = new LocalAudioTrack(audioTrack);
            peerConnection.localStream.addTrack(audioTrack);
        }
        // An explicit sendVideo made before answering overrides the config's video flag.
        if (videoRequested != null ? videoRequested : config.flags.enableVideo) {
            addLocalVideo();
        }
        final Map<String, String> extraHeaders = MessageTypes.filterHeaders(config.extraParams);
        // The chain runs as follows: set the offer as remote description, which marks a remote
        // offer pending so that createLocalDescription makes an answer. Then create the answer,
        // and on callExecutor store it, send it and set it locally. A failure at any step goes to
        // failLocally.
        peerConnection.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, remoteOffer), new SdpSetObserver() {
            @Override
            public void onSetSuccess() {
                peerConnection.createLocalDescription(new SdpCreateObserver() {
                    @Override
                    public void onCreateSuccess(final SessionDescription answer) {
                        // The create callback arrives on a WebRTC thread, so the code hops back to
                        // callExecutor before touching call state.
                        callExecutor.executor.execute(() -> {
                            localDescription = answer;
                            // The answer is sent before setLocalDescription completes. If that set
                            // then fails, failLocally still disconnects and ends the call.
                            signalingQueue.send(new AcceptCallMessage(callId, extraHeaders, answer, signalingParams()));
                            peerConnection.setLocalDescription(answer, new SdpSetObserver() {
                                @Override
                                public void onSetSuccess() {
                                    Logger.info(logPrefix() + "answer: local description is set");
                                }

                                @Override
                                public void onSetFailure(String s) {
                                    failLocally(s);
                                }
                            });
                        });
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        failLocally(s);
                    }
                });
            }

            @Override
            public void onSetFailure(String s) {
                failLocally(s);
            }
        });
    }

    /**
     * May be called from WebRTC threads, so its work is posted to callExecutor. The ENDED check
     * means repeated failures send only one disconnect. Listeners get a ConferenceJoinEvent with
     * code 500 and the reason, and then end runs without disconnect headers.
     */
    public final void failLocally(final String reason) {
        callExecutor.executor.execute(() -> {
            Logger.error(logPrefix() + "failed: " + reason);
            if (state != CallState.ENDED) {
                DisconnectCallMessage disconnect = new DisconnectCallMessage();
                disconnect.params.add(callId);
                signalingQueue.send(disconnect);
                events.postEvent(new ConferenceJoinEvent(this, 500, reason, null));
                end(null, false);
            }
        });
    }

    /**
     * The flag is stored even before answering. The server is told (MuteLocalMessage with muted =
     * !enable) only once the call is answered and not ended.
     */
    public void sendAudio(final boolean enable) {
        callExecutor.executor.execute(() -> {
            audioEnabled = enable;
            if (localAudio != null) {
                localAudio.setEnabled(enable);
            }
            if (peerConnection != null && state != CallState.ENDED) {
                signalingQueue.send(new MuteLocalMessage(callId, !enable));
            }
        });
    }

    /**
     * Before answering, the choice is only stored. After end, or while another renegotiation is
     * pending, the completion gets INCORRECT_OPERATION. Otherwise a SendVideoCallback renegotiates
     * when the state actually changes.
     */
    public void sendVideo(final boolean enable, final ErrorCallback completion) {
        callExecutor.executor.execute(() -> {
            if (peerConnection == null && state != CallState.ENDED) {
                // Not answered yet: the answer applies it.
                videoRequested = enable;
            } else if (state == CallState.ENDED || pendingSendVideo != null) {
                notifyFailure(completion, new RtcException(ErrorCode.INCORRECT_OPERATION, "sendVideo: invalid call state"));
            } else if ((localVideo != null) != enable) {
                new SendVideoCallback(this, enable, completion).start();
            }
        });
    }

    /**
     * A null completion is allowed; the error is delivered on callbackExecutor like other listener
     * events.
     */
    public final void notifyFailure(final ErrorCallback completion, final RtcException error) {
        if (completion != null) {
            client.callbackExecutor.execute(() -> completion.onError(error));
        }
    }

    /**
     * Requires peerConnection. It registers the source with the device manager, adds the track to
     * the local stream and reports it; it does not renegotiate by itself.
     */
    public final void addLocalVideo() {
        PeerConnectionFactory factory = client.getFactory();
        VideoSource source = factory.createVideoSource(false);
        RtcClient.getDeviceManager(client.context).addSource(source);
        VideoTrack videoTrack = factory.createVideoTrack("video_" + UUID.randomUUID(), source);
        localVideo = new LocalVideoTrack(videoTrack, source);
        peerConnection.localStream.addTrack(videoTrack);
        events.postEvent(new ParticipantAddedEvent(this, localVideo));
    }

    /**
     * The field is cleared before detaching so that signalingParams stops listing the track. A
     * call without local video returns at once.
     */
    public final void removeLocalVideo() {
        LocalVideoTrack video = localVideo;
        if (video == null) {
            return;
        }
        localVideo = null;
        peerConnection.localStream.removeTrack(video.videoTrack);
        RtcClient.getDeviceManager(client.context).removeSource(video.source);
        events.postEvent(new ParticipantRemovedEvent(this, video));
    }

    /**
     * Each CONNECTED posts the events and starts call audio again, but startStats schedules
     * polling only the first time. FAILED only reports ChannelClosedEvent and does not end the
     * call here.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceState) {
        if (state == CallState.ENDED) {
            return;
        }
        if (iceState == PeerConnection.IceConnectionState.CONNECTED) {
            events.postEvent(new PeerEvent(this));
            events.postEvent(new AudioStartedEvent(this));
            RtcClient.getAudioDeviceManager().onCallAudioStarted();
            startStats();
        } else if (iceState == PeerConnection.IceConnectionState.FAILED) {
            events.postEvent(new ChannelClosedEvent(this));
        }
    }

    /**
     * Remote tracks are wrapped in the same classes as local ones. Remote video gets a null
     * source, which makes LocalVideoTrack show it unmirrored. Only video additions are announced
     * to listeners.
     */
    public final void onRemoteStreamAdded(MediaStream stream) {
        for (AudioTrack track : stream.audioTracks) {
            participant.audioTracks.add(new LocalAudioTrack(track));
        }
        for (VideoTrack track : stream.videoTracks) {
            LocalVideoTrack video = new LocalVideoTrack(track, null);
            participant.videoTracks.add(video);
            participant.events.postEvent(new RemoteVideoStreamAddedEvent(participant, video));
        }
    }

    /**
     * The copy-on-write list is iterated as a snapshot, so removing inside the loop is allowed.
     * Tracks are matched by the removed stream's WebRTC track objects, and audio removal is
     * silent.
     */
    public final void onRemoteStreamRemoved(MediaStream stream) {
        for (MediaId id : participant.videoTracks) {
            LocalVideoTrack video = (LocalVideoTrack) id;
            if (stream.videoTracks.contains(video.videoTrack)) {
                participant.videoTracks.remove(id);
                participant.events.postEvent(new RemoteVideoStreamRemovedEvent(participant, video));
            }
        }
        participant.audioTracks.removeIf(id -> stream.audioTracks.contains(((LocalAudioTrack) id).audioTrack));
    }

    /**
     * A server message for this call.
     */
    public void onMessage(CallMessage message) {
        // Messages that arrive after end are dropped.
        if (state == CallState.ENDED) {
            return;
        }
        List params = message.params;
        if (message instanceof HandleConnectionConnectedMessage) {
            state = CallState.CONNECTED;
            events.postEvent(new MutableStatsEvent(this, headersParam(params, 1)));
        } else if (message instanceof HandleConnectionDisconnectedMessage || message instanceof DisconnectCallMessage) {
            // Both remote hang-up messages end the call with the headers at index 1 and
            // answeredElsewhere set to false.
            end(headersParam(params, 1), false);
        } else if (message instanceof HandleConnectionFailedMessage) {
            // The code is at index 1, optional text at index 2 and headers at index 3. For
            // example, a two-element list gives null text and empty headers.
            events.postEvent(new ConferenceJoinEvent(this, DefaultRtcClient.intParam(message, 1),
                    params.size() > 2 ? String.valueOf(params.get(2)) : null, headersParam(params, 3)));
            end(null, false);
        } else if (message instanceof HandleRingOutMessage) {
            events.postEvent(new StatsEvent(this, headersParam(params, 1)));
        } else if (message instanceof AddCandidateMessage) {
            // Before answering, the message is queued and later replayed by answer. Index 1 holds
            // the candidate line and index 2 its m-line index.
            if (peerConnection != null) {
                peerConnection.addIceCandidate(String.valueOf(params.get(1)), DefaultRtcClient.intParam(message, 2));
            } else {
                pendingCandidates.add((AddCandidateMessage) message);
            }
        } else if (message instanceof HandleSipInfoMessage) {
            HandleSipInfoMessage info = (HandleSipInfoMessage) message;
            String type = info.getSecondParam() + "/" + info.getThirdParam();
            if (type.equals(INSTANT_MESSAGE_TYPE)) {
                events.postEvent(new EndpointIdEvent(this, info.getFourthParam()));
            } else {
                events.postEvent(new EndpointStatsEvent(this, type, info.getFourthParam(), headersParam(params, 4)));
            }
        } else if (message instanceof HandleReInviteMessage) {
            // A re-invite that arrives before answering is ignored, not queued.
            if (peerConnection != null) {
                new ReInviteCallback(this, new SessionDescription(SessionDescription.Type.OFFER, String.valueOf(params.get(2)))).start();
            }
        } else if (message instanceof HandleAcceptReinviteMessage) {
            // A reply with no renegotiation in flight, for example after a timeout cleared
            // pendingSendVideo, is ignored.
            if (pendingSendVideo != null) {
                pendingSendVideo.accept(((HandleAcceptReinviteMessage) message).getAnswerDescription());
            }
        } else if (message instanceof HandleRejectReinviteMessage) {
            if (pendingSendVideo != null) {
                pendingSendVideo.fail(ErrorCode.REJECTED);
            }
        }
    }

    /**
     * Returns a new empty map when the list is null or too short, or when the entry is not a Map,
     * so callers never get null.
     */
    public static Map<String, String> headersParam(List params, int index) {
        if (params != null && params.size() > index && params.get(index) instanceof Map) {
            return MessageTypes.filterHeaders((Map<String, String>) params.get(index));
        }
        return new HashMap<>();
    }

    /**
     * Ends the call: closes its media and reports the endpoint and the call as gone.
     */
    public void end(Map<String, String> disconnectHeaders, boolean answeredElsewhere) {
        // ENDED is set first, so a second end (for example failLocally after a remote disconnect)
        // returns at once.
        if (state == CallState.ENDED) {
            return;
        }
        Logger.info(logPrefix() + "ended");
        state = CallState.ENDED;
        // Cancelling the shared timer stops stats polling and any pending sendVideo timeout
        // together.
        if (timer != null) {
            timer.cancel();
        }
        statsProcessor.close();
        // Local video removal and close apply only once answered. Remote videos are then reported
        // removed one by one, followed by the endpoint and finally the call itself.
        if (peerConnection != null) {
            removeLocalVideo();
            peerConnection.close();
        }
        for (MediaId id : participant.videoTracks) {
            participant.events.postEvent(new RemoteVideoStreamRemovedEvent(participant, id));
        }
        participant.videoTracks.clear();
        participant.audioTracks.clear();
        participant.events.postEvent(new EndpointRemovedEvent(participant));
        events.postEvent(new ServiceEvent(this, disconnectHeaders, answeredElsewhere));
        client.calls.remove(callId);
    }

    /**
     * Synchronized lazy creation. The true flag makes the timer thread a daemon, so it does not
     * keep the JVM alive.
     */
    public final synchronized Timer timer() {
        if (timer == null) {
            timer = new Timer("call-" + callId, true);
        }
        return timer;
    }

    /**
     * The first delay and the period are both the settings interval. For example, 1000 ms means
     * the first poll one second after CONNECTED and then every second; each tick posts
     * collectStats to callExecutor.
     */
    public final synchronized void startStats() {
        if (statsStarted) {
            return;
        }
        statsStarted = true;
        long interval = RtcClient.getSettings().statsIntervalMs;
        timer().schedule(new TimerTask() {
            @Override
            public void run() {
                callExecutor.executor.execute(() -> collectStats());
            }
        }, interval, interval);
    }

    /**
     * Copies the current local tracks and the participant into new lists on callExecutor, so the
     * stats callback, which runs on another thread, works on a fixed set. Processing then moves to
     * the processor's executor, and the results reach listeners as ConnectionInfoEvent.
     */
    public final void collectStats() {
        if (state == CallState.ENDED || peerConnection == null) {
            return;
        }
        final List<LocalAudioTrack> audio = new ArrayList<>();
        if (localAudio != null) {
            audio.add(localAudio);
        }
        final List<LocalVideoTrack> video = new ArrayList<>();
        if (localVideo != null) {
            video.add(localVideo);
        }
        final List<Participant> participants = new ArrayList<>();
        participants.add(participant);
        peerConnection.peerConnection.getStats(report -> {
            // Once end has closed the processor, its executor is shut down and the report is not
            // submitted.
            if (!statsProcessor.executor.isShutdown()) {
                statsProcessor.executor.execute(() -> statsProcessor.process(report, audio, video, participants,
                        callStats -> events.postEvent(new ConnectionInfoEvent(this, callStats))));
            }
        });
    }

    /**
     * Times out an action of the call.
     */
    public interface TimeoutListener {
        /**
         * SendVideoCallback hands itself to a TimeoutTask and turns the code it receives into a
         * failure.
         */
        void onTimeout(ErrorCode code);
    }

    /**
     * The server's re-invite: apply its offer, send the answer (AcceptReInvite), apply the answer.
     */
    public static class ReInviteCallback {
        public final CallHandler handler;
        public final SessionDescription offer;

        public ReInviteCallback(CallHandler handler, SessionDescription offer) {
            this.handler = handler;
            this.offer = offer;
        }

        /**
         * Requires peerConnection, which onMessage checks. Setting the offer marks a remote offer
         * pending, so the next local description created is an answer.
         */
        public void start() {
            Logger.info(handler.logPrefix() + "CallActionHandleReInvite: start");
            handler.peerConnection.setRemoteDescription(offer, new ReInviteRemoteSetObserver(this));
        }

        public void finish() {
            Logger.info(handler.logPrefix() + "CallActionHandleReInvite: finished");
        }
    }

    /**
     * Starting or stopping the camera stream of an answered call: renegotiate with a re-invite
     * (ReInvite), then apply the server's answer (handleAcceptReinvite).
     */
    public static class SendVideoCallback implements TimeoutListener {
        public final CallHandler handler;
        public final boolean enable;
        public final ErrorCallback completion;
        public TimeoutTask timeout;
        /**
         * Set by whichever of finish or fail runs first on callExecutor; later calls, such as a
         * timeout after success, do nothing.
         */
        public boolean done;

        public SendVideoCallback(CallHandler handler, boolean enable, ErrorCallback completion) {
            this.handler = handler;
            this.enable = enable;
            this.completion = completion;
        }

        /**
         * The order matters. pendingSendVideo is set first, so a later sendVideo fails. The track
         * is added or removed before the offer is created, so the description and signalingParams
         * include the change. The timeout is scheduled before negotiating, so a silent server
         * still fails the action after config.timeoutMs.
         */
        public void start() {
            Logger.info(handler.logPrefix() + "CallActionSendVideo: " + enable);
            handler.pendingSendVideo = this;
            if (enable) {
                handler.addLocalVideo();
            } else {
                handler.removeLocalVideo();
            }
            timeout = new TimeoutTask(this);
            handler.timer().schedule(timeout, handler.client.config.timeoutMs);
            handler.peerConnection.createLocalDescription(new SendVideoRenegotiateObserver(this));
        }

        /**
         * Applies the stored answer locally again, then sets the server's answer as remote; a
         * failure in the first step hops to callExecutor before calling fail.
         */
        public void accept(final SessionDescription answer) {
            final SendVideoAcceptCallback stage = new SendVideoAcceptCallback(this);
            handler.peerConnection.setLocalDescription(handler.localDescription, new SdpSetObserver() {
                @Override
                public void onSetSuccess() {
                    handler.peerConnection.setRemoteDescription(answer, new SendVideoAcceptSetObserver(stage));
                }

                @Override
                public void onSetFailure(String s) {
                    handler.callExecutor.executor.execute(() -> fail(ErrorCode.INTERNAL_ERROR));
                }
            });
        }

        /**
         * Cancels the timeout and frees pendingSendVideo so another sendVideo can start. The
         * completion is used only for failures, so nothing is reported on success.
         */
        public void finish() {
            handler.callExecutor.executor.execute(() -> {
                if (!done) {
                    done = true;
                    timeout.cancel();
                    handler.pendingSendVideo = null;
                    Logger.info(handler.logPrefix() + "CallActionSendVideo: finished");
                }
            });
        }

        /**
         * Uses the same guard as finish and reports the code as an RtcException, for example
         * REJECTED when the server declines the re-invite.
         */
        public void fail(final ErrorCode code) {
            handler.callExecutor.executor.execute(() -> {
                if (!done) {
                    done = true;
                    timeout.cancel();
                    handler.pendingSendVideo = null;
                    Logger.error(handler.logPrefix() + "CallActionSendVideo: failed: " + code);
                    handler.notifyFailure(completion, new RtcException(code, "sendVideo failed: " + code));
                }
            });
        }

        @Override
        public void onTimeout(ErrorCode code) {
            fail(code);
        }

        /**
         * Carries the pending action into the remote-description observer that accept creates; it
         * holds no other state.
         */
        public static class SendVideoAcceptCallback {
            public final SendVideoCallback sendVideo;

            public SendVideoAcceptCallback(SendVideoCallback sendVideo) {
                this.sendVideo = sendVideo;
            }
        }
    }
}
