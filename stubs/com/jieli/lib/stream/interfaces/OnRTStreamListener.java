// Stand-in for the JieLi stream SDK's real-time stream callback (not served by any registry
// here). AVPlayer calls it on its own thread.
package com.jieli.lib.stream.interfaces;

public interface OnRTStreamListener {
    /** A JPEG frame; streamType is the frame kind of the datagram, streamId 1 front, 2 rear. */
    void onVideo(byte[] data, int streamType, int streamId);

    /** PCM audio, 16-bit mono. */
    void onAudio(byte[] data);

    /** A JPEG photo the device took. */
    void onPhoto(byte[] data);
}
