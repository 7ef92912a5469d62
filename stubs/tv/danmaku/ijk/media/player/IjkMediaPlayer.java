// Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg player, not served here): it opens the
// tcp:// address it is given and reads the stream as the app's local relay serves it (each frame a
// 4-byte big-endian length and the frame's bytes); it reports prepared, the video size and each
// frame it can decode (JPEG) to its listeners. It does not decode H.264.
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IjkMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height);
    }

    public interface OnFrameListener {
        void onFrame(IjkMediaPlayer mp, Bitmap frame);
    }

    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    private String dataSource;
    private volatile Socket socket;
    private volatile boolean running;
    private volatile boolean playing;
    private int videoWidth, videoHeight;
    private OnPreparedListener onPrepared;
    private OnVideoSizeChangedListener onVideoSize;
    private OnFrameListener onFrame;
    private OnErrorListener onError;

    /** There is no native library behind the stand-in, so there is nothing to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Empty in this stub; ijkplayer's native_profileBegin and native_profileEnd call into its
     * native library.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSize = l;
    }

    public void setOnFrameListener(OnFrameListener l) {
        onFrame = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    /** Connects and reads on a thread of its own; prepared is reported with the first whole frame. */
    public void prepareAsync() {
        // Only the host and port are used here; ijkplayer hands the whole URL to FFmpeg, which
        // opens many schemes and formats.
        Uri uri = Uri.parse(dataSource);
        final String host = uri.getHost();
        final int port = uri.getPort();
        running = true;
        new Thread("ijk-reader") {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    socket = s;
                    s.connect(new InetSocketAddress(host, port), 3000);
                    read(new BufferedInputStream(s.getInputStream()));
                } catch (IOException e) {
                    // The stream ended: by stop(), or with an error (-1004, ijkplayer's I/O error).
                    if (running && onError != null) onError.onError(IjkMediaPlayer.this, -1004, 0);
                } finally {
                    running = false;
                }
            }
        }.start();
    }

    private void read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (running) {
            byte[] frame = new byte[data.readInt()];
            data.readFully(frame);
            deliver(frame);
        }
    }

    private void deliver(byte[] frame) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        if (bitmap == null) return;
        boolean first = videoWidth == 0;
        if (bitmap.getWidth() != videoWidth || bitmap.getHeight() != videoHeight) {
            videoWidth = bitmap.getWidth();
            videoHeight = bitmap.getHeight();
            if (onVideoSize != null) onVideoSize.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
        if (first && onPrepared != null) onPrepared.onPrepared(this);
        if (playing && onFrame != null) onFrame.onFrame(this, bitmap);
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing && running;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void stop() {
        playing = false;
        running = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void release() {
        stop();
        onPrepared = null;
        onVideoSize = null;
        onFrame = null;
        onError = null;
    }
}
