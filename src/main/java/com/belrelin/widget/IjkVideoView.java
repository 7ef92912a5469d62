package com.belrelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belrelin.widget.media.IMediaController;
import com.belrelin.widget.media.VideoTextureRenderer;
import com.fh.util.Dbug;
import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live video view of the HD screen: plays the stream at the address it is given through an
 * IjkMediaPlayer and draws its frames with the zoom, pan, rotation, filter and VR settings the
 * screen makes; while recording (or when a shot is asked for) it hands each rendered frame on.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /** What getRenderView() returns: the view the frames are drawn on. */
    public class RenderView extends View {
        RenderView(Context context) {
            super(context);
        }

        public View getView() {
            return this;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws without rotation, zoom or shift. The on-screen zoom and pan come from the
            // view's own scale and translation (setSize, setXY).
            renderer.draw(canvas, getWidth(), getHeight(), 0, 1, 0, 0);
        }
    }

    private final VideoTextureRenderer renderer = new VideoTextureRenderer();
    private final RenderView renderView;
    /**
     * One thread, so rendered frames reach the callbacks in frame order. The queue is unbounded,
     * and getCacheSize reports its length.
     */
    private final ThreadPoolExecutor recordWorker =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private IjkMediaPlayer player;
    private Uri uri;
    private boolean realtime;
    private IMediaController mediaController;
    private int glWidth, glHeight;
    private float rsAngle, rsScale = 1, rsDx, rsDy;
    private VideoTextureRenderer.RecordingCallback recordCallback;
    private boolean recordState;
    private volatile boolean takePending;
    private IActionListener<Mat> matListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
    }

    /** Opens the stream set by setVideoURI and starts showing its frames. */
    public void start() {
        // A player that already exists is resumed, for example after enterBackground. The Uri is
        // not opened again.
        if (player != null) {
            player.start();
            return;
        }
        // Without a Uri set there is nothing to open.
        if (uri == null) return;
        Dbug.i(TAG, "open " + uri + (realtime ? " (realtime)" : ""));
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IjkMediaPlayer mp) {
                // The player calls back on its own thread. Views are touched only after posting to
                // the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaController != null) mediaController.setEnabled(true);
                    }
                });
            }
        });
        player.setOnFrameListener(new IjkMediaPlayer.OnFrameListener() {
            @Override
            public void onFrame(IjkMediaPlayer mp, final Bitmap frame) {
                // Frames are shown on the UI thread, one posted task per frame.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showFrame(frame);
                    }
                });
            }
        });
        player.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IjkMediaPlayer mp, int what, int extra) {
                Dbug.e(TAG, "play error " + what + " on " + uri);
                // Returning true marks the error as handled. It is only logged and the player is
                // kept.
                return true;
            }
        });
        player.setDataSource(uri.toString());
        player.prepareAsync();
        player.start();
    }

    /**
     * Runs on the UI thread for each frame.
     */
    private void showFrame(Bitmap frame) {
        renderer.setFrame(frame);
        renderView.invalidate();
        // The size and the rotation, zoom and shift values are read now, so a later change does
        // not affect a frame already queued.
        final int w = getSurfaceWidth(), h = getSurfaceHeight();
        final VideoTextureRenderer.RecordingCallback callback = recordCallback;
        if (callback != null && (recordState || takePending) && w > 0 && h > 0) {
            // Cleared as soon as one frame is handed on, so a shot covers exactly one frame.
            takePending = false;
            final float angle = rsAngle, scale = rsScale, dx = rsDx, dy = rsDy;
            recordWorker.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onBuffer(renderer.renderPixels(w, h, angle, scale, dx, dy));
                }
            });
        }
        final IActionListener<Mat> listener = matListener;
        // The Mat path needs setGLSize first. Until then no frames go to the listener.
        if (listener != null && glWidth > 0 && glHeight > 0) {
            final float angle = rsAngle, scale = rsScale, dx = rsDx, dy = rsDy;
            recordWorker.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap out = renderer.render(glWidth, glHeight, angle, scale, dx, dy);
                    Mat mat = new Mat();
                    Utils.bitmapToMat(out, mat);
                    // The bitmap is recycled once copied into the Mat, and the listener owns the
                    // Mat.
                    out.recycle();
                    listener.onSuccess(mat);
                }
            });
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Releases the player. The Uri is kept, so start() opens the stream again.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * With true the Uri is dropped too, and start() then does nothing until a new one is set.
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) uri = null;
    }

    /** Playing on in the background is not offered by this view. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void stopBackgroundPlay() {
        stopPlayback();
    }

    /**
     * Pauses the player but keeps it, so start() resumes it.
     */
    public void enterBackground() {
        if (player != null) player.pause();
    }

    public int getSurfaceWidth() {
        return renderView.getWidth();
    }

    public int getSurfaceHeight() {
        return renderView.getHeight();
    }

    /** The size of the stream's frames, which recordings of the rendered picture take. */
    public void setGLSize(int width, int height) {
        glWidth = width;
        glHeight = height;
    }

    public void setAspectRatio(int aspectRatio) {
        renderer.setAspectRatio(aspectRatio);
        renderView.invalidate();
    }

    /** The camera's mounting rotation in degrees. */
    public void setRotationMode(int degrees) {
        renderer.setRotation(degrees);
        renderView.invalidate();
    }

    public void setFilter(int number) {
        renderer.setFilter(number);
        renderView.invalidate();
    }

    /** VR: this view is one eye's half of the screen and shows the whole frame. */
    public void setVR(boolean vr) {
        renderer.setVR(vr);
        renderView.invalidate();
    }

    /** Zoom of the shown picture. */
    public void setSize(float scaleX, float scaleY) {
        renderView.setScaleX(scaleX);
        renderView.setScaleY(scaleY);
    }

    /** Pans the shown picture so that the point (x, y) of the view comes to its middle. */
    public void setXY(float x, float y) {
        // The pivot is the view's middle by default. In a 1000-wide view, x = 700 gives
        // translation -200, which moves point 700 to 500.
        renderView.setTranslationX(getPivotX() - x);
        renderView.setTranslationY(getPivotY() - y);
    }

    /** Rotation, zoom and shift that recordings and shots of the rendered picture take. */
    public void setRS(float angle, float scale, float dx, float dy) {
        rsAngle = angle;
        rsScale = scale;
        rsDx = dx;
        rsDy = dy;
    }

    /**
     * With onlyOnce, the next frame is also handed on even when not recording.
     */
    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean onlyOnce) {
        recordCallback = callback;
        if (onlyOnce) takePending = true;
    }

    /** While true, every frame is rendered and handed to the record callback. */
    public void startRecordState(boolean recording) {
        recordState = recording;
    }

    /** The next frame is rendered and handed to the record callback, recording or not. */
    public void take() {
        takePending = true;
    }

    /** Each frame, rendered at the stream's size, goes to listener as an RGBA Mat. */
    public void startRecord(IActionListener<Mat> listener) {
        matListener = listener;
    }

    /**
     * Stops both the Mat listener and record-state rendering. A record callback that is set stays
     * for later take() calls.
     */
    public void endRecord() {
        matListener = null;
        recordState = false;
    }

    /** Frames rendered for recording that the worker has not handed on yet. */
    public int getCacheSize() {
        return recordWorker.getQueue().size();
    }
}
