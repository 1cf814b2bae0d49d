/*
 * Turns a WebRTC statistics report into a CallStats snapshot covering local send tracks, each
 * remote participant's receive tracks and the call as a whole, then hands that snapshot to a
 * listener. buildCallStats first sorts the report's track, inbound-rtp and outbound-rtp entries
 * into local and remote audio and video lists. It then links each app track to its entries with
 * findStats and reads codec names through extractCodecName. The three maps keep state between
 * reports, so totals and the receive counters carry over from one report to the next. close stops
 * the executor and nulls the maps, after which buildCallStats returns without calling the
 * listener.
 */
package app.call.signaling;

import app.rtc.Logger;
import app.rtc.model.AudioReceiveStats;
import app.rtc.model.AudioSendStats;
import app.rtc.model.CallStats;
import app.rtc.model.EndpointStats;
import app.rtc.model.MediaId;
import app.rtc.model.TrackId;
import app.rtc.model.VideoReceiveStats;
import app.rtc.model.VideoSendStats;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class StatsProcessor {
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Holds the last send stats per local audio track. Entries are never removed before close, so
   * call totals still include tracks that later become disabled or leave the list.
   */
  public HashMap<LocalAudioTrack, AudioSendStats> audioSendStatsMap = new HashMap<>();

  /**
   * Plays the same role for video, but a track gets an entry only when its stats were found.
   */
  public HashMap<LocalVideoTrack, VideoSendStats> videoSendStatsMap = new HashMap<>();

  /**
   * Holds, per participant, the stored EndpointStats whose track maps keep each receive track's
   * running totals and restart bases between reports.
   */
  public HashMap<Participant, EndpointStats> endpointStatsMap = new HashMap<>();

  /**
   * Receives one CallStats per completed buildCallStats call, on whatever thread called process.
   */
  public interface CallStatsListener {
    void onCallStats(final CallStats callStats);
  }

  /**
   * Synchronized with buildCallStats, so a build in progress finishes before the maps are cleared.
   * The maps are nulled, not just emptied, so that later builds can detect the closed state.
   */
  public synchronized void close() {
    Logger.info("PCStatisticsProcessing: close");
    executor.shutdownNow();
    audioSendStatsMap.clear();
    audioSendStatsMap = null;
    videoSendStatsMap.clear();
    videoSendStatsMap = null;
    endpointStatsMap.clear();
    endpointStatsMap = null;
  }

  /**
   * Runs the build directly on the calling thread and passes every argument through unchanged.
   */
  public void process(
          final RTCStatsReport rtcStatsReport,
          final List<LocalAudioTrack> localAudioTracks,
          final List<LocalVideoTrack> localVideoTracks,
          final List<Participant> remoteParticipants,
          final CallStatsListener listener) {
    buildCallStats(rtcStatsReport, localAudioTracks, localVideoTracks, remoteParticipants, listener);
  }

  public final synchronized void buildCallStats(final RTCStatsReport rtcStatsReport,
                                                final List<LocalAudioTrack> localAudioTracks,
                                                final List<LocalVideoTrack> localVideoTracks,
                                                final List<Participant> remoteParticipants,
                                                final CallStatsListener listener) {
    // Any null here means close already ran; returning means the listener gets no callback for
    // this report.
    if ((audioSendStatsMap == null)     ||
            (videoSendStatsMap == null) ||
            (endpointStatsMap == null) ) {
      Logger.error("PCStatisticsProcessing: buildCallStats: processing was stopped");
      return;
    }
    CallStats callStats = new CallStats();

    final Map<String, RTCStats> statsMap = rtcStatsReport.getStatsMap();
    List<RTCStats> localAudio = new ArrayList<>();
    List<RTCStats> localVideo = new ArrayList<>();
    List<RTCStats> remoteAudio = new ArrayList<>();
    List<RTCStats> remoteVideo = new ArrayList<>();
    // Each local list ends up holding both track entries, which carry trackIdentifier, and
    // outbound-rtp entries, which carry a trackId pointing at a track entry's id. The remote lists
    // are built the same way from inbound-rtp entries. The two-step findStats lookups below depend
    // on that pairing.
    for (Map.Entry<String, RTCStats> s : statsMap.entrySet()) {
      RTCStats rs = s.getValue();
      if (rs.getType().equals("track")) {
        HashMap<String, Object> member = (HashMap<String, Object>) rs.getMembers();
        if (member.get("kind").equals("audio") && member.get("remoteSource").equals(false)) {
          localAudio.add(rs);
        }
        if (member.get("kind").equals("audio") && member.get("remoteSource").equals(true)) {
          remoteAudio.add(rs);
        }
        if (member.get("kind").equals("video") && member.get("remoteSource").equals(false)) {
          localVideo.add(rs);
        }
        if (member.get("kind").equals("video") && member.get("remoteSource").equals(true)) {
          remoteVideo.add(rs);
        }
      }
      // Media types other than audio and video fall through the switch and are dropped.
      if (rs.getType().equals("inbound-rtp")) {
        String mediaType = rs.getMembers().get("mediaType").toString();
        switch (mediaType) {
          case "audio":
            remoteAudio.add(rs);
            break;

          case "video":
            remoteVideo.add(rs);
            break;
        }
      }
      if (rs.getType().equals("outbound-rtp")) {
        String mediaType = rs.getMembers().get("mediaType").toString();
        switch (mediaType) {
          case "audio":
            localAudio.add(rs);
            break;

          case "video":
            localVideo.add(rs);
            break;
        }
      }
    }

    // Ends up holding the transport of the last enabled local audio track that has an outbound
    // entry. Only audio sets it, so without such a track the bitrate, rtt and network fields keep
    // their defaults.
    RTCStats statsForTransport = null;

    callStats.localAudioStats = new HashMap<>();
    // Disabled tracks are skipped. Every enabled track still gets an entry, which stays at default
    // values when no stats match.
    for (LocalAudioTrack audioTrack : localAudioTracks) {
      if (!audioTrack.isEnabled())
        continue;
      AudioSendStats stats = new AudioSendStats();
      RTCStats statsTo = findStats(localAudio, "trackIdentifier", audioTrack.getId());
      if (statsTo != null) {
        stats.audioLevel = (Double) statsTo.getMembers().get("audioLevel");
        String statsToId = statsTo.getId();
        // Finds the outbound-rtp entry whose trackId names the track entry just found; that entry
        // holds the byte, packet, transport and codec data.
        RTCStats rtpTo = findStats(localAudio, "trackId", statsToId);
        if (rtpTo != null) {
          String rtpId = (String)rtpTo.getMembers().get("transportId");
          RTCStats statsT = statsMap.get(rtpId);
          statsForTransport = statsT;
          stats.bytesSent = ((BigInteger) rtpTo.getMembers().get("bytesSent")).longValue();
          stats.packetsSent = (Long) rtpTo.getMembers().get("packetsSent");
          String codecId = (String)rtpTo.getMembers().get("codecId");
          RTCStats codecStats = statsMap.get(codecId);
          stats.codec = extractCodecName(codecStats);
        }
      }
      audioSendStatsMap.put(audioTrack, stats);
      callStats.localAudioStats.put(audioTrack, stats);
    }
    // The totals run over the whole stored map, not just the tracks in this report.
    if (audioSendStatsMap != null) {
      for (Map.Entry<LocalAudioTrack, AudioSendStats> pair : audioSendStatsMap.entrySet()) {
        callStats.audioBytesSent += pair.getValue().bytesSent;
        callStats.audioPacketsSent += pair.getValue().packetsSent;
      }
    }

    callStats.localVideoStats = new HashMap<>();
    for (LocalVideoTrack videoTrack : localVideoTracks) {
      if (!videoTrack.isEnabled())
        continue;
      RTCStats statsTo = findStats(localVideo, "trackIdentifier", videoTrack.getId());
      // Unlike audio, a video track with no matching entry gets neither stats nor a map entry for
      // this report.
      if (statsTo == null)
        continue;
      VideoSendStats stats = new VideoSendStats();
      // Each member is copied only when present, so absent values keep their defaults. The frame
      // rate is truncated from double to int.
      if (statsTo.getMembers().containsKey("frameWidth")) {
        stats.sendWidth = ((Long) statsTo.getMembers().get("frameWidth")).intValue();
      }
      if (statsTo.getMembers().containsKey("frameHeight")) {
        stats.sendHeight = ((Long) statsTo.getMembers().get("frameHeight")).intValue();
      }
      if (statsTo.getMembers().containsKey("inputFrameWidth")) {
        stats.cameraWidth = ((Long) statsTo.getMembers().get("inputFrameWidth")).intValue();
      }
      if (statsTo.getMembers().containsKey("inputFrameHeight")) {
        stats.cameraHeight = ((Long) statsTo.getMembers().get("inputFrameHeight")).intValue();
      }
      if (statsTo.getMembers().containsKey("framesPerSecond")){
        stats.frameRate = ((Double) statsTo.getMembers().get("framesPerSecond")).intValue();
      }
      String statsToId = statsTo.getId();
      RTCStats rtpTo = findStats(localVideo, "trackId", statsToId);
      if (rtpTo != null) {
        if (rtpTo.getMembers().containsKey("bytesSent")) {
          stats.bytesSent = ((BigInteger) rtpTo.getMembers().get("bytesSent")).longValue();
        }
        if (rtpTo.getMembers().containsKey("packetsSent")) {
          stats.packetsSent = (Long) rtpTo.getMembers().get("packetsSent");
        }
        if (rtpTo.getMembers().containsKey("targetBitrate")) {
          stats.targetBitrate = (Double) rtpTo.getMembers().get("targetBitrate");
        }
        if (rtpTo.getMembers().containsKey("nominalBitrate")) {
          stats.encoderBitrate = (Double) rtpTo.getMembers().get("nominalBitrate");
        }
        if (rtpTo.getMembers().containsKey("codecId")) {
          String codecId = (String) rtpTo.getMembers().get("codecId");
          RTCStats codecStats = statsMap.get(codecId);
          stats.codec = extractCodecName(codecStats);
        }
      }
      videoSendStatsMap.put(videoTrack, stats);
      callStats.localVideoStats.put(videoTrack, stats);
    }
    // As with audio, this sums every stored track, including tracks skipped this time.
    for (Map.Entry<LocalVideoTrack, VideoSendStats> pair : videoSendStatsMap.entrySet()) {
      callStats.videoBytesSent += pair.getValue().bytesSent;
      callStats.videoPacketsSent += pair.getValue().packetsSent;
    }

    callStats.endpointStats = new HashMap<>();
    // Each participant gets a fresh EndpointStats for this report, while oldStats is the stored
    // one whose track maps persist.
    for (Participant ep : remoteParticipants) {
      EndpointStats stats = new EndpointStats();
      stats.activeAudioStats = new HashMap<>();
      stats.activeVideoStats = new HashMap<>();
      EndpointStats oldStats = endpointStatsMap.get(ep);
      if (oldStats == null) {
        oldStats = new EndpointStats();
        oldStats.activeAudioStats = new HashMap<>();
        oldStats.activeVideoStats = new HashMap<>();
      }

      for (TrackId audioId : ep.getAudioTracks()) {
        AudioReceiveStats oldAStats = oldStats.activeAudioStats.get(audioId);
        // Reusing the stored object keeps the previous totals and bases that the restart check
        // below compares against.
        AudioReceiveStats astats = oldAStats;
        if (astats == null) {
          astats = new AudioReceiveStats();
        }
        RTCStats statsFrom = findStats(remoteAudio, "trackIdentifier", ((LocalAudioTrack)audioId).getId());
        if (statsFrom != null) {
          astats.timestamp = (long) statsFrom.getTimestampUs();
          if (statsFrom.getMembers().containsKey("jitterBufferMs")) {
            astats.jitter = (Integer) statsFrom.getMembers().get("jitterBufferMs");
          }
          // This is the inbound-rtp entry for the track entry found above. Without it, the
          // counters keep their previous values.
          RTCStats remRtpFrom = findStats(remoteAudio, "trackId", statsFrom.getId());
          if (remRtpFrom != null) {
            // A last counter larger than the new one means the counter restarted, so the stored
            // total becomes the base that the new counter is added on top of
            long bytesReceived = ((BigInteger) remRtpFrom.getMembers().get("bytesReceived")).longValue();
            // For example, stored 5000 and new 1200 gives 6200, and a later 2400 gives 7400, while
            // stored 1200 and new 5000 gives 5000.
            long oldBytes = astats.bytesReceived;
            if (oldBytes - astats.bytesBase <= bytesReceived) {
              oldBytes = astats.bytesBase;
            }
            astats.bytesBase = oldBytes;
            astats.bytesReceived = bytesReceived + oldBytes;
            // Packets and lost packets follow the same restart rule as bytes, each with its own
            // base.
            long packetsReceived = (long) remRtpFrom.getMembers().get("packetsReceived");
            long oldPackets = astats.packetsReceived;
            if (oldPackets - astats.packetsBase <= packetsReceived) {
              oldPackets = astats.packetsBase;
            }
            astats.packetsBase = oldPackets;
            astats.packetsReceived = packetsReceived + (oldPackets);
            int packetsLost = (int) remRtpFrom.getMembers().get("packetsLost");
            int oldLost = astats.packetsLost;
            if (oldLost - astats.lostBase <= packetsLost) {
              oldLost = astats.lostBase;
            }
            astats.lostBase = oldLost;
            astats.packetsLost = packetsLost + (oldLost);
            // Loss rate is lost over received plus lost; for example, 990 received and 10 lost
            // gives 0.01. The guard avoids dividing by zero while both counts are still zero.
            if (astats.packetsReceived + astats.packetsLost != 0) {
              astats.lossRate = astats.packetsLost / (double)(astats.packetsReceived + astats.packetsLost);
            }
            String codecId = (String) remRtpFrom.getMembers().get("codecId");
            RTCStats codecStats = statsMap.get(codecId);
            astats.codec = extractCodecName(codecStats);
          }
        }
        // The stats go both to the stored map, so the next report continues from them, and to this
        // report's map. Both entries refer to the same object.
        oldStats.activeAudioStats.put(audioId, astats);
        stats.activeAudioStats.put(audioId, astats);
      }

      // Follows the same steps as audio, plus reading the received frame size.
      for (MediaId videoId : ep.getVideoTracks()) {
        VideoReceiveStats oldVStats = oldStats.activeVideoStats.get(videoId);
        VideoReceiveStats vstats = oldVStats;
        if (vstats == null) {
          vstats = new VideoReceiveStats();
        }
        RTCStats statsFrom = findStats(remoteVideo, "trackIdentifier", ((LocalVideoTrack)videoId).getId());
        if (statsFrom != null) {
          vstats.timestamp = (long) statsFrom.getTimestampUs();
          if (statsFrom.getMembers().containsKey("frameWidth")) {
            vstats.width = ((Long) statsFrom.getMembers().get("frameWidth")).intValue();
          }
          if (statsFrom.getMembers().containsKey("frameHeight")) {
            vstats.height = ((Long) statsFrom.getMembers().get("frameHeight")).intValue();
          }
          if (statsFrom.getMembers().containsKey("jitterBufferMs")) {
            vstats.jitter = (Integer) statsFrom.getMembers().get("jitterBufferMs");
          }
          RTCStats remRtpFrom = findStats(remoteVideo, "trackId", statsFrom.getId());
          if (remRtpFrom != null) {
            long bytesReceived = ((BigInteger) remRtpFrom.getMembers().get("bytesReceived")).longValue();
            long oldBytes = vstats.bytesReceived;
            if (oldBytes - vstats.bytesBase <= bytesReceived) {
              oldBytes = vstats.bytesBase;
            }
            vstats.bytesBase = oldBytes;
            vstats.bytesReceived = bytesReceived + oldBytes;
            long packetsReceived = (long) remRtpFrom.getMembers().get("packetsReceived");
            long oldPackets = vstats.packetsReceived;
            if (oldPackets - vstats.packetsBase <= packetsReceived) {
              oldPackets = vstats.packetsBase;
            }
            vstats.packetsBase = oldPackets;
            vstats.packetsReceived = packetsReceived + (oldPackets);
            int packetsLost = (int) remRtpFrom.getMembers().get("packetsLost");
            int oldLost = vstats.packetsLost;
            if (oldLost - vstats.lostBase <= packetsLost) {
              oldLost = vstats.lostBase;
            }
            vstats.lostBase = oldLost;
            vstats.packetsLost = packetsLost + (oldLost);
            if (vstats.packetsReceived + vstats.packetsLost != 0) {
              vstats.lossRate = vstats.packetsLost / (double) (vstats.packetsReceived + vstats.packetsLost);
            }
            String codecId = (String) remRtpFrom.getMembers().get("codecId");
            RTCStats codecStats = statsMap.get(codecId);
            vstats.codec = extractCodecName(codecStats);
          }
        }
        oldStats.activeVideoStats.put(videoId, vstats);
        stats.activeVideoStats.put(videoId, vstats);
      }

      // Participant totals sum the stored maps, so tracks missing from the current lists still
      // count with their last totals.
      long audioLost = 0;
      long videoLost = 0;
      for (Map.Entry<TrackId, AudioReceiveStats> pair : oldStats.activeAudioStats.entrySet()) {
        stats.audioPacketsReceived += pair.getValue().packetsReceived;
        stats.audioBytesReceived += pair.getValue().bytesReceived;
        audioLost += pair.getValue().packetsLost;
      }
      for (Map.Entry<MediaId, VideoReceiveStats> pair : oldStats.activeVideoStats.entrySet()) {
        stats.videoPacketsReceived += pair.getValue().packetsReceived;
        stats.videoBytesReceived += pair.getValue().bytesReceived;
        videoLost += pair.getValue().packetsLost;
      }
      // Storing oldStats again makes a first-seen participant's state persist into the next
      // report.
      endpointStatsMap.put(ep, oldStats);
      // Call totals add up every participant's figures. The timestamp is set to the report's time
      // only when at least one participant is present.
      callStats.audioBytesReceived += stats.audioBytesReceived;
      callStats.totalPacketsSent = callStats.audioPacketsSent + callStats.videoPacketsSent;
      callStats.videoBytesReceived += stats.videoBytesReceived;
      callStats.videoPacketsReceived += stats.videoPacketsReceived;
      callStats.packetsReceived += stats.audioPacketsReceived + stats.videoPacketsReceived;
      callStats.retransmissions += stats.videoHeight;
      callStats.packetsLost += (audioLost + videoLost);
      callStats.timestamp = (long) rtcStatsReport.getTimestampUs();
      callStats.audioPacketsReceived += stats.audioPacketsReceived;
      callStats.totalPacketsReceived += stats.audioPacketsReceived + stats.videoPacketsReceived;
      callStats.endpointStats.put(ep, stats);
    }
    // Computes the call-level loss rate across all participants, with the same formula as per
    // track.
    if (callStats.packetsLost + callStats.totalPacketsReceived != 0) {
      callStats.lossRate = callStats.packetsLost / (double)(callStats.totalPacketsReceived + callStats.packetsLost);
    }

    if (statsForTransport != null) {
      // Follows the transport to its selected candidate pair for bitrate and round-trip time, then
      // to the pair's local candidate for the network type. A missing pair or candidate leaves
      // those fields unset.
      String statsFromId = (String) statsForTransport.getMembers().get("selectedCandidatePairId");
      RTCStats statsT = statsMap.get(statsFromId);
      if (statsT != null) {
        callStats.bitrate = (Double) statsT.getMembers().get("availableOutgoingBitrate");
        callStats.rtt = (Double) statsT.getMembers().get("currentRoundTripTime");
        String netType = (String) statsT.getMembers().get("localCandidateId");
        RTCStats localCandidate = statsMap.get(netType);
        if (localCandidate != null) {
          callStats.network = (String) localCandidate.getMembers().get("networkType");
        }
      }
    }
    // The listener is called with the filled snapshot while the lock is still held.
    listener.onCallStats(callStats);
  }

  /**
   * Returns the first entry in list order whose member under key equals trackId, or null if none
   * does. Entries lacking the key are passed over.
   */
  public final RTCStats findStats(final List<RTCStats> stats, final String key, final String trackId) {
    RTCStats result = null;
    for (RTCStats rs : stats) {
      if (rs.getMembers().containsKey(key) && rs.getMembers().get(key).equals(trackId)) {
        result = rs;
        return result;
      }
    }
    return result;
  }

  /**
   * Returns the part of mimeType after the first slash, so audio/opus gives opus. With no slash,
   * indexOf returns -1 and the whole string comes back. Returns null when the entry or its
   * mimeType is missing.
   */
  public final String extractCodecName(final RTCStats codecStats) {
    if (codecStats != null && codecStats.getMembers().containsKey("mimeType")) {
      String mimeType = (String) codecStats.getMembers().get("mimeType");
      return mimeType.substring(mimeType.indexOf("/") + 1);
    }
    return null;
  }

}
