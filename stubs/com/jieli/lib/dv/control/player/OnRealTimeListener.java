// Stand-in for the JieLi DV SDK's real-time stream callback (not served by any registry here).
package com.jieli.lib.dv.control.player;

/**
 * Frames of a {@link RealtimeStream}. frameType is the frame's type byte on the wire (0 JPEG,
 * 1 H.264, 2 PCM audio); states are {@link RealtimeStream#STATE_RECEIVING} and
 * {@link RealtimeStream#STATE_STOPPED}.
 */
public interface OnRealTimeListener {
    void onVideo(int frameType, int channelId, byte[] data, long sequence, long timestamp);

    void onAudio(int frameType, int channelId, byte[] data, long sequence, long timestamp);

    void onStateChanged(int state);

    void onError(int code, String message);
}
