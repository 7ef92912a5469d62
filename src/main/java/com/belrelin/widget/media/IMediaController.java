package com.belrelin.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls an IjkVideoView drives: it enables them once its stream is prepared.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    /**
     * IjkVideoView passes true here once its stream is prepared.
     */
    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
