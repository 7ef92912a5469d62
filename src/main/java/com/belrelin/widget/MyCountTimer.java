/*
 * Counts down with whole-second images and hides the image when done. It then broadcasts an action
 * chosen by isPhoto. Creating the timer turns on MjpegView's red gesture frame.
 */
package com.belrelin.widget;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.belrelin.rxdrone.R;

/**
 * The countdown before a gesture's photo or video: shows the seconds left (3, 2, 1) in the image
 * view, then broadcasts "time_finish" (photo) or "time_finish_video" (video).
 */
public class MyCountTimer extends CountDownTimer {
    /**
     * Indexed by whole seconds left. Index 0 reuses the "1" image, so the final partial second
     * still shows 1.
     */
    private static final int[] DIGITS = {R.mipmap.count_1, R.mipmap.count_1, R.mipmap.count_2, R.mipmap.count_3};

    private final Context context;
    private final ImageView imageView;
    private final String text;
    private final boolean isPhoto;

    public MyCountTimer(Context context, long millisInFuture, long countDownInterval, ImageView imageView,
                        String text, boolean isPhoto) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.imageView = imageView;
        this.text = text;
        this.isPhoto = isPhoto;
        MjpegView.setIsGesture(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 2500 ms left gives 2. Anything from 3000 ms up is capped at 3, so a longer
        // countdown shows 3.
        int seconds = (int) Math.min(3, millisUntilFinished / 1000);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(DIGITS[seconds]);
        // The text is followed by the digit shown, for example text + "2".
        imageView.setContentDescription(text + seconds);
    }

    @Override
    public void onFinish() {
        imageView.setVisibility(View.GONE);
        context.sendBroadcast(new Intent(isPhoto ? "time_finish" : "time_finish_video"));
    }
}
